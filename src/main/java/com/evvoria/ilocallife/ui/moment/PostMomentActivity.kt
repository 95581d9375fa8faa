/*
 * Collects text, images and an optional place for a new moment and hands them to the presenter
 * when the post menu item is tapped. The image grid's add tile opens the picture picker, and the
 * location label starts the place picker. Both return through onActivityResult, where the request
 * code picks which field is filled. The presenter then shows the progress dialog, dismisses it and
 * closes the screen through the View callbacks.
 */
package com.evvoria.ilocallife.ui.moment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.amap.api.services.core.PoiItem
import com.bumptech.glide.Glide
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.ui.SelectAddressActivity
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.util.ToastUtils
import com.evvoria.ilocallife.widget.ProgressDialog
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import com.evvoria.ilocallife.widget.recyclerview.ViewHolder
import com.evvoria.ilocallife.widget.recyclerview.layoutmanager.SpacesItemDecoration
import io.valuesfeng.picker.Picker
import io.valuesfeng.picker.engine.GlideEngine
import io.valuesfeng.picker.utils.PicturePickerUtils
import kotlinx.android.synthetic.main.activity_post_moment.*
import kotlinx.android.synthetic.main.item_post_image.view.*

/**
 * 发布瞬间：文字、最多 9 张图片、可选的地点
 */
class PostMomentActivity : MVPActionBarActivity<PostMomentContract.View, PostMomentPresenter>(), PostMomentContract.View {

    companion object {
        const val MAX_IMAGE_COUNT = 9
        /**
         * Matches the picker result in onActivityResult.
         */
        private const val REQUEST_CODE_CHOOSE = 20002
        /** The request code UINavUtils.gotoSelectAddressActivity starts the place picker with. */
        private const val REQUEST_CODE_ADDRESS = 20001
    }

    private lateinit var mImageAdapter: ImageAdapter
    // Null until a place is picked; passed as is to postMoment.
    private var mPoiItem: PoiItem? = null
    private var mProgressDialog: ProgressDialog? = null

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_post_moment)
    }

    override fun createPresenter(): PostMomentPresenter {
        return PostMomentPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImageAdapter = ImageAdapter()
        mImageAdapter.addOnClickListener = View.OnClickListener {
            // Asks only for the free slots: with 4 images held, the picker allows 5.
            Picker.from(this).count(MAX_IMAGE_COUNT - mImageAdapter.getImageCount()).enableCamera(true)
                    .setEngine(GlideEngine()).forResult(REQUEST_CODE_CHOOSE)
        }
        rcvImages.adapter = mImageAdapter
        rcvImages.addItemDecoration(SpacesItemDecoration(3, resources.getDimensionPixelSize(R.dimen.dp_3), false))
        tvLocation.setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_post_moment, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_post) {
            val content = edtContent.text.toString().trim()
            // A post needs trimmed text or at least one image; either alone is enough.
            if (content.isEmpty() && mImageAdapter.getImageCount() == 0) {
                ToastUtils.showMessageShort("说点什么吧")
            } else {
                // The adapter's data set holds only the picked Uris, not the add tile.
                mPresenter.postMoment(content, mImageAdapter.getDataSet(), mPoiItem)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvLocation -> UINavUtils.gotoSelectAddressActivity(this)
            else -> super.onClick(v)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result leaves the current images and place unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CODE_ADDRESS -> {
                // The label shows the place's title, and a result without the extra clears it.
                mPoiItem = data.getParcelableExtra(SelectAddressActivity.EXTRA_RESULT_POI)
                tvLocation.text = mPoiItem?.title
            }
            REQUEST_CODE_CHOOSE -> {
                for (uri in PicturePickerUtils.obtainResult(data)) {
                    // Checked per image, so the total never goes past MAX_IMAGE_COUNT even if the
                    // picker returns more than asked.
                    if (mImageAdapter.getImageCount() < MAX_IMAGE_COUNT) mImageAdapter.add(uri)
                }
                mImageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun showProgressDialog() {
        // Each call makes a new dialog, and dismissProgressDialog closes the latest one.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog?.setMessage("发布中……")
        mProgressDialog?.show()
    }

    override fun dismissProgressDialog() {
        mProgressDialog?.dismiss()
    }

    override fun navBack() {
        finish()
    }

    /**
     * The picked images, then an "add" tile while there are fewer than MAX_IMAGE_COUNT.
     */
    class ImageAdapter : RecyclerBaseAdapter<Uri>() {
        var addOnClickListener: View.OnClickListener? = null

        fun getImageCount(): Int = super.getItemCount()

        /**
         * One extra cell for the add tile, capped at MAX_IMAGE_COUNT: 8 images give 9 cells with
         * the tile last, and 9 images give 9 cells with no tile.
         */
        override fun getItemCount(): Int = Math.min(getImageCount() + 1, MAX_IMAGE_COUNT)

        /**
         * Type 1 is the add tile, which sits right after the last image; position 9 is never asked
         * for, so a full grid has no tile.
         */
        override fun getItemViewType(position: Int): Int = if (position == getImageCount()) 1 else 0

        override fun getItemLayoutId(viewType: Int): Int = R.layout.item_post_image

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder = ViewHolder(itemView)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Rows are recycled, so an image cell clears the add tile's click listener.
            if (getItemViewType(position) == 1) {
                holder.itemView.image.setImageResource(R.drawable.ic_add_photo)
                holder.itemView.image.setOnClickListener(addOnClickListener)
            } else {
                holder.itemView.image.setOnClickListener(null)
                Glide.with(holder.itemView.context).load(getItem(position)).into(holder.itemView.image)
            }
        }
    }
}
