/*
 * Wraps each remote endpoint in a function that builds one ApiCallHelper request against the
 * resource-configured base URL, adds GET, POST or JSON body parameters, and sets a Gson response
 * type where the reply has a data payload. It then runs processCall with the endpoint name. One
 * Gson instance, built in the object's init, is shared by every call; its adapters accept lenient,
 * string-typed values for numbers, decimals and booleans. Each function starts from an empty
 * ApiResponse and replaces it only when processCall returns. An IOException is logged and the
 * empty response is handed back instead of being thrown.
 */
package com.jaldelia.app.api

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.jaldelia.app.R
import com.jaldelia.app.TexecomApplication
import com.jaldelia.app.manual.Manual
import com.jaldelia.app.manual.product.ProductServerData
import com.jaldelia.app.manual.product.ProductsServerData
import com.jaldelia.app.manual.productrange.ProductRangeServerData
import com.jaldelia.app.news.NewsServerData
import com.jaldelia.app.notifications.NotificationsServerData
import com.jaldelia.app.translations.LanguageServerData
import com.jaldelia.app.user.AccountManager
import com.jaldelia.app.user.User
import com.jaldelia.app.user.UserType
import com.jaldelia.app.util.gson.RuntimeTypeAdapterFactory
import java.io.IOException
import java.lang.reflect.Type
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject
import uk.co.syrodex.common.api.ApiCallHelper
import uk.co.syrodex.common.api.ApiResponse

/**
 * Also used as the custom-param key in ApiResponse.
 */
const val API_ERROR_CODE: String = "error_code"

/**
 * Favourite type codes for news and products.
 */
const val FAV_TYPE_NEWS: Int = 1

const val FAV_TYPE_PRODUCT: Int = 2

/**
 * Kotlin runs the property initializers and the init block in textual order, so the adapters
 * declared above init are already set when they are registered. Each function creates its own
 * ApiCallHelper, so requests share only gson and baseUrl.
 */
object TexecomApi {
    private val TAG = TexecomApi::class.java.simpleName
    /**
     * This is read from string resources the first time the object is touched, so
     * TexecomApplication.INSTANCE must already be set by then.
     */
    private val baseUrl = TexecomApplication.INSTANCE.getString(R.string.base_url)
    lateinit var gson: Gson
    /**
     * The value is read as a string and commas become dots, so "12,50" parses as 12.50. A value
     * that still fails to parse yields null instead of aborting the whole document.
     */
    private val BIG_DECIMAL: TypeAdapter<BigDecimal> = object : TypeAdapter<BigDecimal>() {
        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: BigDecimal) {
            out.value(value)
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): BigDecimal? {
            return if (`in`.peek() == JsonToken.NULL) {
                // The null token must be consumed so the reader advances to the next value.
                `in`.nextNull()
                null
            } else try {
                // nextString also returns number tokens as text, so both 3.5 and "3,5" reach this
                // constructor.
                BigDecimal(`in`.nextString().replace(",", "."))
            } catch (e: NumberFormatException) {
                null
            }
        }
    }
    /**
     * Integers are parsed from their text form. "42" gives 42, while "4.2", "" or "abc" give 0
     * rather than an error.
     */
    private val INTEGER: TypeAdapter<Number> = object : TypeAdapter<Number>() {
        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Number?) {
            out.value(value)
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): Number? {
            return if (`in`.peek() == JsonToken.NULL) {
                `in`.nextNull()
                null
            } else try {
                Integer.parseInt(`in`.nextString())
            } catch (e: NumberFormatException) {
                0
            }
        }
    }
    /**
     * Registering it as a factory makes the same adapter apply to both primitive int fields and
     * boxed Integer fields.
     */
    private val INTEGER_FACTORY: TypeAdapterFactory = TypeAdapters.newFactory(
        Int::class.javaPrimitiveType!!, Int::class.javaObjectType, INTEGER
    )

    init {
        val gsonBuilder = GsonBuilder()
        // Both the primitive and the boxed Boolean are registered, so fields of either kind go
        // through the "1"/"true" rule.
        gsonBuilder.registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
        gsonBuilder.registerTypeAdapter(Boolean::class.javaObjectType, BooleanTypeAdapter())
        gsonBuilder.registerTypeAdapter(BigDecimal::class.java, BIG_DECIMAL)
        gsonBuilder.registerTypeAdapterFactory(INTEGER_FACTORY)
        gsonBuilder.excludeFieldsWithoutExposeAnnotation() // only @Expose fields are (de)serialized
        // With this setting, null fields are written as explicit JSON nulls. This matters in
        // updateUserDetails, where the serialized user becomes the request body.
        gsonBuilder.serializeNulls()

        // Manual content is polymorphic. The "content_type_id" field picks the subtype: "0" for
        // text, "1" for image and "2" for table.
        gsonBuilder.registerTypeAdapterFactory(
            RuntimeTypeAdapterFactory.of(Manual.Content::class.java, "content_type_id")
                .registerSubtype(Manual.StringContent::class.java, "0")
                .registerSubtype(Manual.ImageContent::class.java, "1")
                .registerSubtype(Manual.TableContent::class.java, "2"))

        gsonBuilder.setLenient()
        gson = gsonBuilder.create()
    }

    /**
     * Email, device type, push token and language travel as GET parameters, while only the
     * password goes in the POST body. The reply is parsed as a User, with "user_details" passed
     * along with the type.
     */
    fun login(
        email: String, password: String,
        language_code: String
    ): ApiResponse<User> {
        var resp: ApiResponse<User> = ApiResponse()
        val call = ApiCallHelper<User>(baseUrl)
        call.addGetParam("email", email)
        call.setMethod(ApiCallHelper.HTTPMethod.POST)
        call.addPostParam("password", password)
        call.addGetParam("device_type", "android")
        call.addGetParam("push_token",
            TexecomApplication.context.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", "empty"))
        call.addGetParam("language_code", language_code)
        val type = object : TypeToken<User?>() {}.type
        call.setResponseDataType(type, gson, "user_details")
        try {
            resp = call.processCall("login")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot log in", e)
        }
        return resp
    }

    /**
     * No response type is set because only success or failure matters here.
     */
    fun forgottenPassword(email: String, language_code: String): ApiResponse<Unit> {
        var resp: ApiResponse<Unit> = ApiResponse()
        val call = ApiCallHelper<Unit>(baseUrl)
        call.addGetParam("email", email)
        call.addGetParam("language_code", language_code)
        try {
            resp = call.processCall("forgotten_password")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot request password reset", e)
        }
        return resp
    }

    fun register(
        title: String, firstName: String, lastName: String, forumName: String,
        email: String, phone: String?, password: String, userType: UserType,
        company: String?, optIn: Boolean, language_code: String, country: String
    ): ApiResponse<Unit> {
        var resp: ApiResponse<Unit> = ApiResponse()
        val call = ApiCallHelper<Unit>(baseUrl)
        // The body is a JSON object. Phone and company are left out entirely when null instead of
        // being sent as null, and userType is sent as its code.
        val jo = JSONObject()
            .put("title", title)
            .put("first_name", firstName)
            .put("last_name", lastName)
            .put("forum_username", forumName)
            .put("email", email)
        if (phone != null) jo.put("phone_number", phone)
        jo.put("password", password)
            .put("user_type", userType.code)
        if (company != null) jo.put("company_name", company)
        jo.put("marketing_opt_in", optIn)
            .put("language_code", language_code)
            .put("country", country)
        call.setMethod(ApiCallHelper.HTTPMethod.POST)
        call.setPostData(jo)
        try {
            resp = call.processCall("user_register")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot register a new user", e)
        }
        return resp
    }

    fun updateUserDetails(
        user: User,
        password: String = "",
        deletedPicture: Boolean = false,
        language_code: String, forum: String = ""
    ): ApiResponse<Unit> {
        var r: ApiResponse<Unit> = ApiResponse()
        val call = ApiCallHelper<Unit>(baseUrl)
        call.setMethod(ApiCallHelper.HTTPMethod.POST)
        // The user is serialized through the shared gson, so only @Expose fields appear. The puts
        // below add keys to that output or overwrite them.
        val json = JSONObject(gson.toJson(user))
        json.put("forum_username", forum)
        json.put("profile_pic_deleted", deletedPicture)
        // An empty password argument means "unchanged", so the password stored by AccountManager
        // is sent instead.
        if (!password.isEmpty()) {
            json.put("password", password)
        } else {
            json.put("password", AccountManager.getUserPassword())
        }
        val company = user.companyName
        // An empty company name is dropped from the body rather than sent as "".
        if (company.isEmpty()) json.remove("company_name")
        json.put("marketing_opt_out", !user.isOptIn) // ! is because it is opt out parameter
        json.put("language_code", language_code)
        call.setPostData(json)
        try {
            r = call.processCall("update_details")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot update user details", e)
        }
        return r
    }

    /**
     * The user id is a GET parameter. The image bytes form a multipart POST body, with "0" as the
     * third argument to setPostData.
     */
    fun uploadUserPicture(userId: Int, imageData: ByteArray): ApiResponse<Unit> {
        var r: ApiResponse<Unit> = ApiResponse()
        val call = ApiCallHelper<Unit>(baseUrl)
        call.addGetParam("user_id", userId)
        call.setPostData("multipart/form-data", imageData, "0")
        call.setMethod(ApiCallHelper.HTTPMethod.POST)
        try {
            r = call.processCall("upload_profile_picture")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot upload user image", e)
        }
        return r
    }

    fun getNews(userId: Long, lastUpdateTime: Date, language_code: String): ApiResponse<NewsServerData> {
        var resp: ApiResponse<NewsServerData> = ApiResponse()
        val call = ApiCallHelper<NewsServerData>(baseUrl)
        call.addGetParam("user_id", userId)
        // The date is formatted with the device's default time zone and locale, because neither is
        // set on the formatter.
        val strDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastUpdateTime)
        call.addGetParam("last_update", strDate)
        call.addGetParam("language_code", language_code)


        // A nullable TypeToken is used so the data can be absent without a type mismatch. The same
        // pattern appears in the other fetch functions.
        val type = object : TypeToken<NewsServerData?>() {}.type
        call.setResponseDataType(type, gson)
        try {
            resp = call.processCall("get_news")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot get news", e)
        }
        return resp
    }

    /**
     * Unlike the other fetches, no language code is sent, and the response covers the languages
     * endpoint.
     */
    fun getTranslation(userId: Long, lastUpdateTime: Date): ApiResponse<LanguageServerData> {
        var resp: ApiResponse<LanguageServerData> = ApiResponse()
        val call = ApiCallHelper<LanguageServerData>(baseUrl)
        call.addGetParam("user_id", userId)
        val strDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastUpdateTime)
        call.addGetParam("last_update", strDate)
        val type = object : TypeToken<LanguageServerData?>() {}.type
        call.setResponseDataType(type, gson)
        try {
            resp = call.processCall("get_languages")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot get translations", e)
        }
        return resp
    }

    /**
     * Both endpoints parse into ProductsServerData. fullData only chooses which one is called.
     */
    fun getProducts(
        userId: Long, lastUpdateTime: Date, language_code: String, fullData: Boolean = false

    ): ApiResponse<ProductsServerData> {
        var r: ApiResponse<ProductsServerData> = ApiResponse()
        val call = ApiCallHelper<ProductsServerData>(baseUrl)
        call.addGetParam("user_id", userId)
        val strDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastUpdateTime)
        call.addGetParam("last_update", strDate)
        call.addGetParam("language_code", language_code)
        call.setReadTimeout(0) // no read timeout
        val type = object : TypeToken<ProductsServerData?>() {}.type
        call.setResponseDataType(type, gson)
        try {
            // When fullData is false, the lighter "get_product_list" endpoint is used. When it is
            // true, "get_products" is called.
            r = if (fullData) call.processCall("get_products") else call.processCall("get_product_list")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot get product ranges", e)
        }
        return r
    }

    fun getProductRanges(
        userId: Long,
        lastUpdateTime: Date,
        language_code: String
    ): ApiResponse<ProductRangeServerData> {
        var resp: ApiResponse<ProductRangeServerData> = ApiResponse()
        val call = ApiCallHelper<ProductRangeServerData>(baseUrl)
        call.addGetParam("user_id", userId)
        val strDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastUpdateTime)
        call.addGetParam("last_update", strDate)
        call.addGetParam("language_code", language_code)
        val type = object : TypeToken<ProductRangeServerData?>() {}.type
        call.setResponseDataType(type, gson)
        try {
            resp = call.processCall("get_product_ranges")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot get product ranges", e)
        }
        return resp
    }

    fun getProduct(
        userId: Long, productId: Long,
        lastUpdateTime: Date?, language_code: String
    ): ApiResponse<ProductServerData> {
        var r: ApiResponse<ProductServerData> = ApiResponse()
        // A missing last-update time becomes Date(0), so the first fetch of a product sends the
        // epoch formatted in local time.
        val lu = lastUpdateTime ?: Date(0)
        val call = ApiCallHelper<ProductServerData>(baseUrl)
        call.addGetParam("user_id", userId)
        call.addGetParam("product_id", productId)
        val strDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lu)
        call.addGetParam("last_update", strDate)
        call.addGetParam("language_code", language_code)
        call.setReadTimeout(0) // no read timeout
        val type = object : TypeToken<ProductServerData?>() {}.type
        call.setResponseDataType(type, gson)
        try {
            r = call.processCall("get_product_data")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot get product", e)
        }
        return r
    }

    /**
     * itemType is expected to be FAV_TYPE_NEWS or FAV_TYPE_PRODUCT. The request uses POST, but
     * every parameter, including fav, goes in the query string.
     */
    fun updateFavourite(
        userId: Long, itemId: Long, itemType: Int,
        fav: Boolean
    ): ApiResponse<Unit> {
        var r: ApiResponse<Unit> = ApiResponse()
        val call = ApiCallHelper<Unit>(baseUrl)
        call.addGetParam("user_id", userId)
        call.addGetParam("id", itemId)
        call.addGetParam("type", itemType)
        call.addGetParam("fav", fav)
        call.setMethod(ApiCallHelper.HTTPMethod.POST)
        try {
            r = call.processCall("update_favourite")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot (un)set fav", e)
        }
        return r
    }

    /**
     * No response type is set. On success the link is taken from the raw response JSON instead.
     */
    fun getManualPdfUrl(
        userId: Long, manualId: Long, language_code: String
    ): ApiResponse<String> {
        var manual_link: ApiResponse<String> = ApiResponse()
        val call = ApiCallHelper<String>(baseUrl)
        call.addGetParam("user_id", userId)
        call.addGetParam("manual_id", manualId)
        call.addGetParam("language_code", language_code)
        try {
            manual_link = call.processCall("share_manuals")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot get pdf of a manual", e)
        }
        if (manual_link.isSuccess) {
            val json = call.responseJson
            // optString returns "" when the reply has no "pdf" key. The data is null only when no
            // response JSON is available.
            manual_link.data = if(json!=null) json.optString("pdf") else null
        }
        return manual_link
    }

    /**
     * A null lastUpdateTime falls back to Date(0), in the same way as getProduct.
     */
    fun getNotifications(lastUpdateTime: Date?): ApiResponse<NotificationsServerData> {
        var resp: ApiResponse<NotificationsServerData> = ApiResponse()
        val lu = lastUpdateTime ?: Date(0)
        val call = ApiCallHelper<NotificationsServerData>(baseUrl)
        val strDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lu)
        call.addGetParam("last_update", strDate)
        val type = object : TypeToken<NotificationsServerData?>() {}.type
        call.setResponseDataType(type, gson)
        try {
            resp = call.processCall("get_notifications")
        } catch (e: IOException) {
            Log.e(TAG, "Cannot get notifications", e)
        }
        return resp
    }

    /**
     * This property sends no last_update at all. Each read performs a new network call instead of
     * returning a cached value.
     */
    val notifications: ApiResponse<NotificationsServerData>
        get() {
            var resp: ApiResponse<NotificationsServerData> = ApiResponse()
            val call = ApiCallHelper<NotificationsServerData>(baseUrl)
            val type = object : TypeToken<NotificationsServerData?>() {}.type
            call.setResponseDataType(type, gson)
            try {
                resp = call.processCall("get_notifications")
            } catch (e: IOException) {
                Log.e(TAG, "Cannot get notifications", e)
            }
            return resp
        }

    /**
     * This adapter only deserializes, so when writing booleans Gson falls back to its default
     * handling.
     */
    private class BooleanTypeAdapter : JsonDeserializer<Boolean?> {
        // "1" and "true" are read as true
        @Throws(JsonParseException::class)
        override fun deserialize(
            json: JsonElement, typeOfT: Type,
            context: JsonDeserializationContext
        ): Boolean? {
            val value: String? = json.asString
            // Only the exact strings "1" and "true" become true. "TRUE", "yes", "0" and "false"
            // all become false. A JSON number 1 also reads as true, because asString turns it into
            // "1".
            return if (value == null) null else ("1" == value || "true" == value)
        }
    }

}
