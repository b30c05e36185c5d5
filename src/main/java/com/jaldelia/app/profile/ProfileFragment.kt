/*
 * Shows the logged-in user's profile, lets them edit their details, pick a user type and a
 * country, take, pick or delete a profile photo, and save the result to the server. onViewCreated
 * fills the form from AccountManager.user and wires every button. The photo actions set imageUri,
 * postPhotoFile and userPicDeleted, which onActivityResult and save then read. save validates the
 * input on the main thread, then uploads the picture and updates the user details on a background
 * thread. The upload must succeed before the details are sent, and the stored user is replaced
 * only after the server reports success.
 */
package com.jaldelia.app.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider

import com.bumptech.glide.request.RequestOptions
import com.evernote.android.state.State
import com.google.android.gms.common.util.IOUtils
import com.jaldelia.app.GlideApp
import com.jaldelia.app.MainActivity
import com.jaldelia.app.R
import com.jaldelia.app.TitledFragment
import com.jaldelia.app.api.TexecomApi
import com.jaldelia.app.translations.TranslationManager
import com.jaldelia.app.ui.Dialog
import com.jaldelia.app.ui.YellowEditText
import com.jaldelia.app.user.AccountManager
import com.jaldelia.app.user.User
import com.jaldelia.app.user.UserType

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.CommonPool
import kotlinx.coroutines.android.UI
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import uk.co.syrodex.common.api.ApiResponse
import uk.co.syrodex.common.api.util.ActivityUtils

class ProfileFragment : TitledFragment() {

    /**
     * Starts as INSTALLER and is changed only by the two user-type buttons. save copies it into
     * the user it sends.
     */
    @State
    protected var userType = UserType.INSTALLER
    /**
     * Holds the gallery image chosen in onActivityResult. save reads it only when postPhotoFile is
     * null, and deletePhoto clears it.
     */
    @State
    protected var imageUri: Uri? = null
    /**
     * Holds the temp file that the camera app writes into. When it is non-null, save uploads it in
     * preference to imageUri.
     */
    @State
    protected var postPhotoFile: File? = null
    /**
     * Set by deletePhoto and cleared again whenever a non-null bitmap is shown. When it is true,
     * save nulls the user's picture and passes the flag to updateUserDetails.
     */
    @State
    protected var userPicDeleted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        setContent(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dict = TranslationManager.INSTANCE.translation
        (activity as MainActivity).setHeaderTitle(dict.profile)
        // Installer mode hides the company label and field, highlights this button and greys the
        // other one. The company listener below mirrors this.
        requireView().findViewById<Button>(R.id.userTypeInstallerButton).setOnClickListener {
            userType = UserType.INSTALLER
            requireView().findViewById<TextView>(R.id.companyLabel).visibility = View.GONE
            requireView().findViewById<YellowEditText>(R.id.companyEditView).visibility = View.GONE
            requireView().findViewById<Button>(R.id.userTypeInstallerButton).setBackgroundResource(R.drawable.bg_button_profile_user_type_active)
            requireView().findViewById<Button>(R.id.userTypeInstallerButton).setTextColor(resources.getColor(android.R.color.white))
            requireView().findViewById<Button>(R.id.userTypeInstallerAdminButton).setBackgroundResource(R.drawable.bg_button_profile_user_type)
            requireView().findViewById<Button>(R.id.userTypeInstallerAdminButton).setTextColor(resources.getColor(R.color.textGray))
        }
        requireView().findViewById<Button>(R.id.userTypeInstallerAdminButton).setOnClickListener {
            userType = UserType.COMPANY
            requireView().findViewById<TextView>(R.id.companyLabel).visibility = View.VISIBLE
            requireView().findViewById<YellowEditText>(R.id.companyEditView).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.userTypeInstallerAdminButton).setBackgroundResource(R.drawable.bg_button_profile_user_type_active)
            requireView().findViewById<Button>(R.id.userTypeInstallerAdminButton).setTextColor(resources.getColor(android.R.color.white))
            requireView().findViewById<Button>(R.id.userTypeInstallerButton).setBackgroundResource(R.drawable.bg_button_profile_user_type)
            requireView().findViewById<Button>(R.id.userTypeInstallerButton).setTextColor(resources.getColor(R.color.textGray))
        }

        // The fields are filled only for a logged-in user. Otherwise the form keeps its layout
        // defaults.
        val user = AccountManager.user
        if (AccountManager.isLoggedIn()) {
            val profilePicture = user.profilePicture
            // An empty picture string skips the Glide load, so the image view keeps whatever its
            // layout sets.
            if (!profilePicture.isEmpty()) {
                GlideApp.with(this)
                        .load(user.profilePicture)
                        .placeholder(R.drawable.temp_profile_icon)
                        .apply(RequestOptions.circleCropTransform())
                        .into(requireView().findViewById<ImageView>(R.id.profileImageView))
            }
            requireView().findViewById<TextView>(R.id.userNameView).text = user.firstName + " " + user.lastName
            // Stored values go in as hints, not text, so any field the user leaves untouched reads
            // as empty and save keeps the stored value for it.
            requireView().findViewById<YellowEditText>(R.id.titleView).hint = user.title
            requireView().findViewById<YellowEditText>(R.id.firstNameView).hint = user.firstName
            requireView().findViewById<YellowEditText>(R.id.lastNameView).hint = user.lastName
            requireView().findViewById<YellowEditText>(R.id.emailView).hint = user.email
            requireView().findViewById<YellowEditText>(R.id.lastUserNameView).hint = user.username
            requireView().findViewById<YellowEditText>(R.id.phoneNumberView).hint = user.phone
            requireView().findViewById<YellowEditText>(R.id.companyEditView).hint = user.companyName
            // The checkbox is an opt-out, so it holds the inverse of isOptIn, and save inverts it
            // back.
            requireView().findViewById<AppCompatCheckBox>(R.id.marketingOptOutCheckBox).isChecked = !user.isOptIn
            val spinnerView: Spinner = view.findViewById(R.id.countryEditView)
            val adapter = ArrayAdapter.createFromResource(requireContext(), R.array.countries_array, R.layout.custom_spinner)
            adapter.setDropDownViewResource(R.layout.custom_spinner_item)
            spinnerView.adapter = adapter
            if (user.country != null) {
                // The stored country is matched by its string against the entries of
                // countries_array.
                spinnerView.setSelection(adapter.getPosition(user.country))
            }
            if (user.userType != null) {
                when (user.userType) {
                    // performClick runs the listeners above, so userType and the company field's
                    // visibility follow the stored type. Any other value leaves userType at
                    // INSTALLER.
                    UserType.INSTALLER -> requireView().findViewById<Button>(R.id.userTypeInstallerButton).performClick()
                    UserType.COMPANY -> requireView().findViewById<Button>(R.id.userTypeInstallerAdminButton).performClick()
                    else -> {
                    }
                }
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.profileHelpIconView).setOnClickListener {
            val dict = TranslationManager.INSTANCE.translation
            Dialog.showDialogLocalized(context, dict.userType,
                    dict.userTypeDescription, dict.ok, null)
        }
        requireView().findViewById<ImageView>(R.id.profileImageView).setOnClickListener {
            val dict = TranslationManager.INSTANCE.translation
            // The array order fixes the meaning of which: 0 takes a photo, 1 opens the gallery and
            // 2 deletes the photo. Cancel (3) matches no branch, so it only closes the list.
            val items = arrayOf<CharSequence>(dict.takePhoto, dict.chooseFromLibrary, dict.deletePhoto, dict.cancel)
            AlertDialog.Builder(requireContext())
                    .setTitle(dict.chooseImageFrom)
                    .setItems(items) { dialog, which ->
                        when (which) {
                            0 -> takePhoto()
                            1 -> pickImageFromGallery()
                            2 -> deletePhoto()
                        }
                    }
                    .show()
        }
        requireView().findViewById<Button>(R.id.logoutButton).setOnClickListener { (activity as MainActivity).logout() }
        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener { save() }
        updateUI()
    }

    /**
     * Replaces the label and button texts with the current translation. Nothing changes when no
     * translation is loaded.
     */
    fun updateUI() {
        val dict = TranslationManager.INSTANCE.translation
        if (dict != null) {
            setTextView(R.id.profile_title, dict.regTitle)
            setTextView(R.id.profile_first_name, dict.regFirstName)
            setTextView(R.id.profile_last_name, dict.regLastName)
            setTextView(R.id.profile_email, dict.regEmail)
            setTextView(R.id.profile_phone, dict.regPhoneNumber)
            setTextView(R.id.profile_new_password, dict.regPassword)
            setTextView(R.id.profile_password, dict.regConfirmPassword)
            setTextView(R.id.companyLabel, dict.regCompanyName)
            setTextView(R.id.profile_user_name, dict.regForumUsername)
            setTextView(R.id.profile_agree, dict.marketingOptOut)
            setButton(R.id.saveButton, dict.saveChanges)
            setButton(R.id.logoutButton, dict.signOut)
            setTextView(R.id.userTypeLabel, dict.userType)
        }
    }

    /**
     * The request code tells the camera result from the gallery result. A camera result that is
     * not OK is ignored, while a gallery result that is not OK shows a toast.
     */
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        val dict = TranslationManager.INSTANCE.translation
        when (reqCode) {
            REQUEST_IMAGE_CAPTURE -> if (resultCode == Activity.RESULT_OK) {
                // The camera writes into postPhotoFile through EXTRA_OUTPUT, so the image is
                // decoded from that path and not from the intent.
                applyUserImage(BitmapFactory.decodeFile(postPhotoFile?.absolutePath))
            }
            REQUEST_PICK_IMAGE -> if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null) {
                        val selectedImage = data.data
                        if (selectedImage != null) {
                            // Only the URI is kept for save, which reads the full bytes again
                            // later. The bitmap decoded below is used just for display.
                            imageUri = selectedImage
                            // An earlier camera file would win over the picked picture at save.
                            postPhotoFile = null
                            var imageStream: InputStream? = null
                            if (activity != null && activity!!.contentResolver != null) {
                                imageStream = activity!!.contentResolver.openInputStream(selectedImage)
                            }
                            val selectedBitmap = BitmapFactory.decodeStream(imageStream)
                            // The stream is closed right after decoding, but only when it was
                            // opened.
                            imageStream?.close()
                            applyUserImage(selectedBitmap)
                        }
                    }
                } catch (exception: FileNotFoundException) {
                    Log.e(TAG, "Picked image not found", exception)
                    if (context != null) {
                        Toast.makeText(context, R.string.profile_picture_load_error,
                                Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                if (context != null) {
                    Toast.makeText(context, R.string.profile_picture_not_picked, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Creates an empty temp file for the camera to fill. If the file can't be created, the method
     * returns without starting the camera.
     */
    fun takePhoto() {
        try {
            postPhotoFile = File.createTempFile("post_photo", ".jpg")
        } catch (ex: IOException) {
            return
        }
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (activity?.packageManager?.let { takePictureIntent.resolveActivity(it) } != null) {
            // The authority string has to match a FileProvider declared in the app manifest,
            // otherwise getUriForFile throws.
            val photoURI = FileProvider.getUriForFile(requireContext(), "com.jaldelia.app", postPhotoFile!!)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
        }
    }

    fun pickImageFromGallery() {
        val pickPhoto = Intent(Intent.ACTION_PICK)
        pickPhoto.type = "image/*"
        startActivityForResult(pickPhoto, REQUEST_PICK_IMAGE)
    }

    /**
     * Sizes the buffer to the file's length cast to Int and fills it with a single read call.
     * Either exception type makes it log and return null.
     */
    fun readPhoto(): ByteArray? {
        val filePhoto = postPhotoFile
        val size = filePhoto?.length()?.toInt() ?: 0
        val photo = ByteArray(size)
        try {
            val buf = BufferedInputStream(
                    FileInputStream(filePhoto))
            buf.read(photo, 0, photo.size)
            buf.close()
        } catch (ex: FileNotFoundException) {
            Log.e(TAG, "Couldn't read file", ex)
            return null
        } catch (exception: IOException) {
            Log.e(TAG, "Couldn't read file", exception)
            return null
        }
        return photo
    }

    /**
     * Returns null when there is no URI, no context or resolver, or no stream, and also on an
     * IOException. use closes the stream once toByteArray has read it to the end.
     */
    fun readGalleryPicture(): ByteArray? {
        return try {
            if (imageUri != null && context != null && context!!.contentResolver != null) {
                val inputStream = context!!.contentResolver.openInputStream(imageUri)
                return if (inputStream != null) {
                    inputStream.use { IOUtils.toByteArray(it) }
                } else null
            }
            null
        } catch (e: IOException) {
            Log.e(TAG, "Cannot read selected picture from gallery", e)
            null
        }
    }

    /**
     * Clearing both sources means save uploads no picture, and the flag makes it null the stored
     * one.
     */
    fun deletePhoto() {
        postPhotoFile = null
        imageUri = null
        userPicDeleted = true
        applyUserImage(null)
    }

    /**
     * A non-null bitmap also clears userPicDeleted, so a picture chosen after a delete wins. A
     * null bitmap, or a load that gives no target, falls back to the placeholder icon.
     */
    private fun applyUserImage(bitmap: Bitmap?) {
        if (bitmap != null) {
            userPicDeleted = false
            val request = GlideApp.with(this).load(bitmap)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.temp_profile_icon)
            if (request.into(requireView().findViewById<ImageView>(R.id.profileImageView)) != null) {
                return
            }
        }
        requireView().findViewById<ImageView>(R.id.profileImageView).setImageResource(R.drawable.temp_profile_icon)
    }

    /**
     * Runs only when the two password fields are equal (for example, "abc" and "abd" show
     * passwordsDontMatch). Both empty counts as equal and means the password stays the same.
     */
    private fun save() {
        val dict = TranslationManager.INSTANCE.translation
        val password = requireView().findViewById<YellowEditText>(R.id.passwordView).text.toString()
        val confirmPassword = requireView().findViewById<YellowEditText>(R.id.confirmPasswordView).text.toString()
        if (password.isEmpty() && confirmPassword.isEmpty() || password == confirmPassword) {
            val country = requireView().findViewById<Spinner>(R.id.countryEditView).selectedItem.toString()
            // The literal "Country*" counts as no country chosen, so save warns and stops before
            // any network call.
            if (country == "Country*") {
                Dialog.showDialogLocalized(context, dict.warning, dict.complete_country)
                return
            }
            // The view is read on the main thread here. Only the file and network work moves to
            // CommonPool below.
            launch(UI) {// all work happens in the main thread
                var response: ApiResponse<*>?=null
                // The opt-in choice goes to AccountManager before any server call, so it is
                // applied even if the update then fails.
                AccountManager.updateOpted(!requireView().findViewById<AppCompatCheckBox>(R.id.marketingOptOutCheckBox).isChecked)
                // The changes go into a new User built from the stored one. AccountManager keeps
                // the old user until the server accepts the update.
                val user = User(AccountManager.user)
                if (userPicDeleted) {
                    user.profilePicture = null
                }
                // Only fields with typed text overwrite the copy. Empty fields keep the stored
                // value that their hint shows.
                if (requireView().findViewById<YellowEditText>(R.id.emailView).text.isNotEmpty()) {
                    user.email = requireView().findViewById<YellowEditText>(R.id.emailView).text.toString()
                }
                if (requireView().findViewById<YellowEditText>(R.id.companyEditView).text.isNotEmpty()) {
                    user.companyName = requireView().findViewById<YellowEditText>(R.id.companyEditView).text.toString()
                }
                if (requireView().findViewById<YellowEditText>(R.id.firstNameView).text.isNotEmpty()) {
                    user.firstName = requireView().findViewById<YellowEditText>(R.id.firstNameView).text.toString()
                }
                if (requireView().findViewById<YellowEditText>(R.id.lastNameView).text.isNotEmpty()) {
                    user.lastName = requireView().findViewById<YellowEditText>(R.id.lastNameView).text.toString()
                }
                if (requireView().findViewById<YellowEditText>(R.id.titleView).text.isNotEmpty()) {
                    user.title = requireView().findViewById<YellowEditText>(R.id.titleView).text.toString()
                }
                if (requireView().findViewById<YellowEditText>(R.id.phoneNumberView).text.isNotEmpty()) {
                    user.phone = requireView().findViewById<YellowEditText>(R.id.phoneNumberView).text.toString()
                }
                if (requireView().findViewById<YellowEditText>(R.id.lastUserNameView).text.isNotEmpty()) {
                    user.username = requireView().findViewById<YellowEditText>(R.id.lastUserNameView).text.toString()
                }
                user.isOptIn = !requireView().findViewById<AppCompatCheckBox>(R.id.marketingOptOutCheckBox).isChecked
                user.userType = userType
                user.country = country
                showProgress()
                withContext(CommonPool) {// switch the coroutine to background thread
                    val userId = AccountManager.user.id
                    var picture: ByteArray? = null
                    // The camera file takes priority. A gallery URI is read only when no camera
                    // file is set.
                    if (postPhotoFile != null) {
                        picture = readPhoto()
                    } else if (imageUri != null) {
                        picture = readGalleryPicture()
                    }
                    // The upload runs only when there are bytes and a user id. Otherwise response
                    // stays null.
                    if (picture != null && userId != null) {
                        response = TexecomApi.uploadUserPicture(userId.toInt(), picture)
                    }
                    // The copy holds the username field's text; an empty field falls back to the
                    // stored username. The view is not read here, off the main thread.
                    var userName = user.username
                    if (TextUtils.isEmpty(userName)) {
                        userName = AccountManager.user.username
                    }
                    // Details are sent when there was no upload or the upload succeeded. A failed
                    // upload keeps its response, skips the update and ends in the error dialog.
                    if (response == null || response!!.isSuccess) {
                        val languageCode = TranslationManager.INSTANCE.currentLanguageCode
                        response = TexecomApi.updateUserDetails(
                                user,
                                password,
                                userPicDeleted,
                                languageCode,
                                userName
                        )
                    }
                }// hide the progress dialog
                hideProgress()
                // If the fragment is no longer resumed, the result is dropped: no dialog, and the
                // stored user is not updated.
                if(!isResumed){ // View not exists.}
                }else
                when {
                    response == null -> ActivityUtils.showApiCallErrorDialog(context, response)
                    response!!.isSuccess -> {
                        // A new password is stored with the user. An empty one means no change, so
                        // the password already stored is reused.
                        if (password.isNotEmpty()) {
                            AccountManager.setUser(user, password = password)
                        } else {
                            AccountManager.setUser(user, password = AccountManager.getUserPassword())
                        }
                        // The drawer picture is refreshed only when the host really is a
                        // MainActivity.
                        if (activity is MainActivity) {
                            (activity as MainActivity).updateUserPictureInNavDrawer()
                        }
                        val dict = TranslationManager.INSTANCE.translation
                        Dialog.showDialogLocalized(context, dict.success, dict.detailsUpdated)
                    }
                    else -> ActivityUtils.showApiCallErrorDialog(context, response)
                }
            }
        } else {
            Dialog.showDialogLocalized(context, dict.warning,
                    dict.passwordsDontMatch)
        }
    }

    companion object {
        private const val I_WANT_FULL_SIZE_PHOTO = true

        private const val I_WANT_THUMBNAIL_ONLY = false

        /**
         * Request codes that onActivityResult uses to tell the camera result from the gallery
         * result.
         */
        const val REQUEST_IMAGE_CAPTURE = 1001

        const val REQUEST_PICK_IMAGE = 1002

        private val TAG = ProfileFragment::class.java.simpleName

        /**
         * Wraps the constructor so a caller can attach its arguments Bundle, which may be null.
         */
        fun newInstance(args: Bundle?): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
