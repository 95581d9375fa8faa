/*
 * Screen for editing the signed-in user's profile. It fills the nickname, signature, gender radio
 * and avatar from UserInfoManager's cached user info, and sends the fields to
 * EditUserInfoPresenter when Save is tapped. A new avatar is picked from the camera or gallery and
 * handed to the presenter's uploadFile, which calls back updateAvatar with the hosted URL. That
 * URL is kept in mAvatarUrl and is what saveUserInfo receives. Gender is a byte both when read and
 * when saved: 1 male, 2 female, 0 unset.
 */
package com.evvoria.ilocallife.ui.user

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.support.v7.app.AlertDialog

import com.bumptech.glide.Glide
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.util.AndroidUriUtils
import com.evvoria.ilocallife.util.LogUtils

import io.valuesfeng.picker.Picker
import io.valuesfeng.picker.engine.GlideEngine
import io.valuesfeng.picker.utils.PicturePickerUtils

import kotlinx.android.synthetic.main.activity_edit_user_info.*

class EditUserInfoActivity : MVPActionBarActivity<EditUserInfoContract.View, EditUserInfoPresenter>(), EditUserInfoContract.View {

    // Last avatar URL shown, from the cached profile or an upload. It is passed on save and may be
    // null.
    private var mAvatarUrl: String? = null

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_edit_user_info)
    }

    override fun createPresenter(): EditUserInfoPresenter {
        return EditUserInfoPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp)
        initViews()
    }

    private fun initViews() {
        // Without cached user info the fields stay blank and mAvatarUrl stays null.
        val userInfoDTO = UserInfoManager.getInstance().userInfo ?: return
        edtNickname.setText(userInfoDTO.name)
        edtSelfSign.setText(userInfoDTO.selfSign)
        // Any gender value other than 1 or 2 leaves both radio buttons unchecked.
        when (userInfoDTO.gender.toInt()) {
            1 -> rgGender.check(R.id.rb_male)
            2 -> rgGender.check(R.id.rb_female)
        }
        updateAvatar(userInfoDTO.avatar)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_user_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_save -> {
                mPresenter.saveUserInfo(mAvatarUrl, edtNickname.text.toString(), edtSelfSign.text.toString(), genderSettings)
            }
            else -> super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the picker started with REQUEST_CODE_CHOOSE, and confirmed by the
        // user, are handled.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val image = PicturePickerUtils.obtainResult(data)
            for (uri in image) {
                // Reading the file name is only for logging. A failure here is printed and does
                // not stop the upload below.
                try {
                    val filename = AndroidUriUtils.getNameFromUri(context, uri)
                    LogUtils.i("picture", uri.path)
                    LogUtils.i("picture", "filename - $filename")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Only the first picked image is uploaded. Both pickers ask for one image.
            mPresenter.uploadFile(image[0])
        }

    }

    private fun selectPhoto() {
        AlertDialog.Builder(this).setTitle("设置头像")
                .setItems(R.array.photo_from_list,
                        DialogInterface.OnClickListener { dialog, which ->
                            when (which) {
                                0 -> selectFromCamera()
                                1 -> selectFromGallery()
                            }
                        })
                .setNegativeButton("取消", DialogInterface.OnClickListener { _, _ -> })
                .setCancelable(true).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_avatar_setting -> selectPhoto()
            else -> super.onClick(v)
        }
    }

    private val genderSettings: Byte
        get() {
            return when {
                // Maps the checked button back to the codes initViews reads. For example, a
                // checked female button gives 2, and no selection gives 0.
                rgGender.checkedRadioButtonId == R.id.rb_male -> 1
                rgGender.checkedRadioButtonId == R.id.rb_female -> 2
                else -> 0
            }
        }

    private fun selectFromGallery() {
        Picker.from(this)
                .count(1)
                .enableCamera(true)
                .setEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    private fun selectFromCamera() {
        Picker.from(this)
                .count(1)
                .enableCamera(true)
                .startCamera(true)
                .setEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    override fun updateAvatar(imageUrl: String?) {
        mAvatarUrl = imageUrl
        Glide.with(this@EditUserInfoActivity).load(imageUrl).into(ivAvatar)
    }

    override fun navBack() {
        onBackPressed()
    }

    companion object {
        const val REQUEST_CODE_CHOOSE = 1
    }
}
