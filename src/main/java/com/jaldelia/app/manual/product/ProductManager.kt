/*
 * Stores Product rows through the greenDAO session, turning the object fields into JSON text and
 * comma-joined strings before writes and parsing them back after reads. When the manuals or steps
 * JSON grows too large, updateProduct writes it to a per-product file under the app's files
 * directory and leaves the placeholder in the column. loadProduct and a full
 * deserializeProductData read such a file back before parsing. Favourites come from a separate
 * favourite table when no user is logged in, and from the product's own Favourite column
 * otherwise. init must create the two folders before any file is written.
 */
package com.jaldelia.app.manual.product

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaldelia.app.TexecomApplication
import com.jaldelia.app.api.TexecomApi
import com.jaldelia.app.db.DatabaseManager.daoSession
import com.jaldelia.app.greendao.ProductDao
import com.jaldelia.app.manual.Manual
import com.jaldelia.app.manual.ManualStep
import com.jaldelia.app.manual.ManualVideo
import com.jaldelia.app.user.AccountManager
import org.greenrobot.greendao.query.QueryBuilder
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

object ProductManager {
    private val TAG = ProductManager::class.java.simpleName
    // Placeholder kept in the database when the JSON data was moved to a file
    private const val DATA_STORED_IN_FILE = "###"

    /**
     * Built anew from the application context's files directory on each access; init creates it,
     * and the same per-product files are found again on later reads.
     */
    val manualsFolder: File
        get() = File(TexecomApplication.context.filesDir.absolutePath, "manuals")

    val stepsFolder: File
        get() = File(TexecomApplication.context.filesDir.absolutePath, "steps")


    /**
     * All three conditions must hold, so only products that are not deleted, have a manual and are
     * active pass.
     */
    private fun QueryBuilder<Product>.applyActiveFilter(): QueryBuilder<Product> {
        return where(ProductDao.Properties.Deleted.eq(false),
                ProductDao.Properties.HasManual.eq(true),
                ProductDao.Properties.Active.eq(true))
    }

    fun productCount() : Long {
        return daoSession.productDao.count()
    }

    /**
     * A null orderName leaves the order to the database, true sorts by name ascending and false
     * descending. With deserializeAll false only productRanges is rebuilt, and the other JSON
     * fields stay unparsed.
     */
    fun loadAll(orderName: Boolean? = null, activeOnly: Boolean = true, deserializeAll: Boolean = true) : List<Product> {
        val queryBuilder = daoSession.productDao.queryBuilder()

        if (orderName != null) {
            if (orderName) {
                queryBuilder.orderAsc(ProductDao.Properties.Name)
            } else {
                queryBuilder.orderDesc(ProductDao.Properties.Name)
            }
        }

        if (activeOnly) {
            queryBuilder.applyActiveFilter()
        }

        val products = queryBuilder.list()
        products.forEach { product -> deserializeProductData(product, TexecomApi.gson, deserializeAll) }
        return products
    }

    fun loadAllByBarcode(barcode: String) : List<Product> {
        val queryBuilder = daoSession.productDao.queryBuilder()

        // Substring match on the comma-joined EAN text, so barcode "123" also matches a stored EAN
        // "4512399". The active filter is not applied here.
        queryBuilder.where(ProductDao.Properties.EansString.like("%$barcode%"))

        val products = queryBuilder.list()
        products.forEach { product -> deserializeProductData(product, TexecomApi.gson) }
        return products
    }

    /**
     * FileOutputStream does not create missing parent folders, so this must run before
     * updateProduct moves data into a file.
     */
    fun init() {
        manualsFolder.mkdirs()
        stepsFolder.mkdirs()
    }

    fun loadProduct(productId: Long): Product? {
        // Returns null for an unknown id, and the whole block is skipped.
        val product = daoSession.productDao.load(productId)
        product?.apply {
            if (this.manualsJson == DATA_STORED_IN_FILE) {
                loadManualsFromFile(this)
            }
            if (this.stepsJson == DATA_STORED_IN_FILE) {
                loadStepsFromFile(this)
            }
            deserializeProductData(this, TexecomApi.gson)
        }
        return product
    }

    /**
     * Every product is written inside one transaction, so an exception rolls back all of them and
     * returns false. insertOrReplace overwrites any row with the same id, and no data is moved to
     * files here, whatever its size.
     */
    fun storeProductsPartialData(products: List<Product>): Boolean {
        val productsDao = daoSession.productDao
        
        val db = daoSession.database
        db.beginTransaction()
        try {
            products.forEach {
                ProductManager.serializeProductData(it, TexecomApi.gson)
                productsDao.insertOrReplace(it)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e(TAG, "Cannot store products partial data", e)
            return false
        } finally {
            db.endTransaction()
        }
        return true
    }

    fun updateProduct(product: Product): Boolean {
        // Serializing first makes the size checks below see the current lists rather than stale
        // column text.
        ProductManager.serializeProductData(product, TexecomApi.gson)

        // Example: a manualsJson of 950,000 characters is written to manuals/<id>.json and the
        // column keeps only the placeholder, while one of 899,999 characters stays in the column.
        if (product.manualsJson.length >= 900_000) {
            storeManualsInFile(product)
            product.manualsJson = DATA_STORED_IN_FILE
            Log.i(TAG, "Manuals data too large for product ID = ${product.id}, name = '${product.name}', storing into a file")
        }

        if (product.stepsJson.length >= 900_000) {
            storeStepsInFile(product)
            product.stepsJson = DATA_STORED_IN_FILE
            Log.i(TAG, "Steps data too large for product ID = ${product.id}, name = '${product.name}', storing into a file")
        }

        val productDao = daoSession.productDao
        // Exceptions from the file writes or this update are not caught, so the method either
        // throws or returns true.
        productDao.update(product)
        return true
    }

    fun deleteAll() {
        val productDao = daoSession.productDao
        productDao.deleteAll()
    }

    /**
     * The row is deleted first, then any offloaded manuals and steps files with the same id.
     */
    fun deleteProduct(product: Product) {
        val productDao = daoSession.productDao
        productDao.delete(product)

        val manualsFile = getManualsFile(product)
        if (manualsFile.exists()) {
            manualsFile.delete()
        }

        val stepsFile = getStepsFile(product)
        if (stepsFile.exists()) {
            stepsFile.delete()
        }
    }

    fun getFavedProducts(): List<Product> {
        // Logged-out favourites are the ids kept in the favourite table, and logged-in ones come
        // from the product column; both results are fully deserialized by onEach.
        return if (!AccountManager.isLoggedIn()) {
            val favouriteProducts = daoSession.favouriteProductDao.loadAll()
            val ids = favouriteProducts.map { it.id }
            daoSession.productDao.queryBuilder()
                    .where(ProductDao.Properties.Id.`in`(ids))
                    .list()
        }
        else {
            daoSession.productDao.queryBuilder()
                    .where(ProductDao.Properties.Favourite.eq(true))
                    .list()
        }
        .onEach { deserializeProductData(it, TexecomApi.gson) }
    }

    fun isFaved(product : Product) : Boolean {
        return if (!AccountManager.isLoggedIn()) {
            daoSession.favouriteProductDao.load(product.id) != null
        }
        else {
            product.isFavourite
        }
    }

    /**
     * Fills the string columns from the object fields so greenDAO can persist them; eans and
     * productRanges are joined with commas, giving an empty string for empty lists.
     */
    fun serializeProductData(product: Product, gson: Gson) {
        product.productImageJson = gson.toJson(product.productImage)
        product.stepsJson = gson.toJson(product.steps)
        product.videosJson = gson.toJson(product.videos)
        product.manualsJson = gson.toJson(product.manuals)
        product.tabSettingsJson = gson.toJson(product.tabSettings)

        product.eansString = TextUtils.join(",", product.eans)
        product.productRangesString = TextUtils.join(",", product.productRanges)
    }

    fun deserializeProductData(product: Product, gson: Gson, deserializeAll: Boolean = true) {
        if (deserializeAll) {
            // Data moved to a file is read back in place of the placeholder, as loadProduct does.
            if (product.manualsJson == DATA_STORED_IN_FILE) loadManualsFromFile(product)
            if (product.stepsJson == DATA_STORED_IN_FILE) loadStepsFromFile(product)
            product.productImageJson?.let {
                product.productImage = gson.fromJson(product.productImageJson, ProductImage::class.java)
            }
            product.stepsJson?.let {
                product.steps = gson.fromJson(product.stepsJson, object : TypeToken<List<ManualStep>>() {}.type)
            }
            product.videosJson?.let {
                product.videos = gson.fromJson(product.videosJson, object : TypeToken<List<ManualVideo>>() {}.type)
            }
            product.manualsJson?.let {
                product.manuals = gson.fromJson(product.manualsJson, object : TypeToken<List<Manual>>() {}.type)
            }
            product.tabSettingsJson?.let {
                product.tabSettings = gson.fromJson(product.tabSettingsJson, object : TypeToken<TabSettings>() {}.type)
            }
            // Unlike productRanges below, empty segments are kept here, so an empty eansString
            // yields a list with one empty entry.
            product.eans = product.eansString.split(",")
        }
        // Empty segments are skipped, so an empty string adds no ranges.
        product.productRanges = product.productRangesString.split(",").filter { it.isNotEmpty() }.map { it.toLong() }.toMutableList()
    }

    /**
     * Overwrites any earlier file for this product; the text is written as UTF-8 bytes.
     */
    private fun storeManualsInFile(product: Product) {
        FileOutputStream(getManualsFile(product)).use { output ->
            output.write(product.manualsJson.toByteArray())
        }
    }

    private fun loadManualsFromFile(product: Product) {
        FileInputStream(getManualsFile(product)).use { input ->
            InputStreamReader(input, Charset.defaultCharset()).use { reader ->
                product.manualsJson = reader.readText()
            }
        }
    }

    /**
     * The file is named after the product id, for example id 42 maps to manuals/42.json.
     */
    private fun getManualsFile(product: Product) = File(manualsFolder, "${product.getId()}.json")

    private fun storeStepsInFile(product: Product) {
        FileOutputStream(getStepsFile(product)).use { output ->
            output.write(product.stepsJson.toByteArray())
        }
    }

    private fun loadStepsFromFile(product: Product) {
        FileInputStream(getStepsFile(product)).use { input ->
            InputStreamReader(input, Charset.defaultCharset()).use { reader ->
                product.stepsJson = reader.readText()
            }
        }
    }

    /**
     * Same naming as the manuals file, for example id 42 maps to steps/42.json.
     */
    private fun getStepsFile(product: Product) = File(stepsFolder, "${product.getId()}.json")
}
