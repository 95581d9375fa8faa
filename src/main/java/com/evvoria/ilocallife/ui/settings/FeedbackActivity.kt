/*
 * Lets the user write feedback, attach up to MAX_IMAGE_COUNT pictures and send it through
 * FeedbackPresenter from the options menu. Picked images arrive in the picture picker's result and
 * are stored as Uris in the nested ImageAdapter. In rcvImages they can be reordered, or deleted by
 * dragging them. During a drag the adapter reports state changes back through the
 * FeedbackContract.View methods, which show, relabel and animate tvRecycle as the delete target.
 * The progress dialog methods and navBack are the calls the presenter side of the contract can
 * make.
 */
package com.evvoria.ilocallife.ui.settings

import android.app.Activity
import android.app.ProgressDialog.STYLE_SPINNER
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.bumptech.glide.Glide
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.widget.ProgressDialog
import com.evvoria.ilocallife.widget.recyclerview.RecyclerBaseAdapter
import com.evvoria.ilocallife.widget.recyclerview.ViewHolder
import com.evvoria.ilocallife.widget.recyclerview.itemtouch.CustomItemTouchHelperCallback
import com.evvoria.ilocallife.widget.recyclerview.itemtouch.ItemTouchHelperAdapter
import com.evvoria.ilocallife.widget.recyclerview.itemtouch.ItemTouchHelperCallback
import com.evvoria.ilocallife.widget.recyclerview.layoutmanager.SpacesItemDecoration

import io.valuesfeng.picker.Picker
import io.valuesfeng.picker.engine.GlideEngine
import io.valuesfeng.picker.utils.PicturePickerUtils

import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.android.synthetic.main.item_post_image.view.*

import java.util.Collections

class FeedbackActivity : MVPActionBarActivity<FeedbackContract.View, FeedbackPresenter>(), FeedbackContract.View {

    companion object {
        /**
         * Caps attached images; used for the picker's selection count, the result loop and the
         * adapter's extra add tile.
         */
        const val MAX_IMAGE_COUNT = 3
    }

    private lateinit var mImageAdapter: ImageAdapter
    /**
     * Stays null until showProgressDialog first runs, so dismiss and message updates are ignored
     * before that.
     */
    private var mProgressDialog: ProgressDialog? = null

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_feedback)
    }

    override fun createPresenter(): FeedbackPresenter {
        return FeedbackPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_feedback, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_feedback -> {
                // feedbackType is assigned inside the when; with only an else branch, the value
                // passed on is 0 for any checked radio button.
                val feedbackType: Byte
                when (rgpType.checkedRadioButtonId) {
                    else -> {
                        feedbackType = 0
                    }
                }
                // Passes the edited text and the adapter's data set in its current order, which
                // follows any drag reordering done in rcvImages.
                mPresenter.postFeedback(feedbackType, edtContent.text.toString(), mImageAdapter.getDataSet())
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 20003 is the request code used when opening the picture picker
        if (requestCode == 20003 && resultCode == Activity.RESULT_OK) {
            // obtainResult turns the returned Intent into the list of picked Uris.
            val images = PicturePickerUtils.obtainResult(data)
            for (uri in images) {
                // Picked URIs are added in order until the adapter holds MAX_IMAGE_COUNT entries;
                // the rest are dropped.
                if (mImageAdapter.getImageCount() >= MAX_IMAGE_COUNT) {
                    break
                } else {
                    mImageAdapter.add(uri)
                }
            }
            // A full refresh is used because adding images can also remove the add tile: with 1
            // image held and 3 picked, 2 are added and the count reaches 3, so no add tile is
            // shown.
            mImageAdapter.notifyDataSetChanged()
        }
    }

    private fun initViews() {
        mImageAdapter = ImageAdapter(this)
        // The picker allows MAX_IMAGE_COUNT picks with the camera on, without counting images
        // already attached; the loop in onActivityResult enforces the real cap.
        mImageAdapter.addOnClickListener = View.OnClickListener {
            Picker.from(this@FeedbackActivity).count(MAX_IMAGE_COUNT).enableCamera(true).setEngine(GlideEngine()).forResult(20003)
        }
        rcvImages.adapter = mImageAdapter
        // Raises rcvImages above its siblings in the parent's drawing order.
        rcvImages.bringToFront()
        val paddingEachSide = context.resources.getDimensionPixelSize(R.dimen.dp_3)
        val itemDecoration = SpacesItemDecoration(4, paddingEachSide, false)
        rcvImages.addItemDecoration(itemDecoration)

        // Drag-only touch handling: swipes are off, and tvRecycle is handed to the callback as its
        // destination view, matching the delete prompt shown there during drags.
        val itemTouchHelperCallback = CustomItemTouchHelperCallback(mImageAdapter)
        itemTouchHelperCallback.setDestView(tvRecycle)
        itemTouchHelperCallback.setSwipeEnable(false)
        itemTouchHelperCallback.setDragEnable(true)
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(rcvImages)
    }

    /**
     * The type codes come from ImageAdapter.onDragStateChanged: 0 starts the hide animation, 1
     * shows the drag prompt and 2 shows the release prompt; other values do nothing. Types 1 and 2
     * only set text and visibility, and the slide-in comes from showRecycleBinAnimation(0).
     */
    override fun showRecycleBinView(type: Int) {
        when (type) {
            0 -> {
                showRecycleBinAnimation(1)
            }
            1 -> {
                tvRecycle.text = "拖拽到此处删除"
                tvRecycle.visibility = View.VISIBLE
            }
            2 -> {
                tvRecycle.text = "松手即可删除"
                tvRecycle.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 0 slides tvRecycle in with the bottom-to-top animation. 1 plays top-to-bottom and marks the
     * view INVISIBLE when that ends, which keeps its layout space so the screen does not reflow.
     */
    override fun showRecycleBinAnimation(type: Int) {
        when (type) {
            0 -> {
                val animation = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_to_top)
                tvRecycle.startAnimation(animation)
            }
            1 -> {
                val animation = AnimationUtils.loadAnimation(context, R.anim.anim_top_to_bottom)
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        tvRecycle.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                })
                tvRecycle.startAnimation(animation)
            }
        }
    }

    override fun showProgressDialog() {
        // A new dialog is built on every call and replaces the stored reference.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog?.setProgressStyle(STYLE_SPINNER)
        mProgressDialog?.setMessage("加载中……")
        mProgressDialog?.show()
    }

    override fun dismissProgressDialog() {
        mProgressDialog?.dismiss()
    }

    override fun setProgressMessage(msg: String) {
        mProgressDialog?.setMessage(msg)
    }

    override fun navBack() {
        finish()
    }

    /**
     * Adapter over picked image Uris that appends one add tile while it holds fewer than
     * MAX_IMAGE_COUNT images. It also receives the drag callbacks and forwards drag state to view.
     */
    class ImageAdapter(val view: FeedbackContract.View) : RecyclerBaseAdapter<Uri>(), ItemTouchHelperAdapter {

        private var mPreviewClickListener: View.OnClickListener? = null
        /**
         * Set by FeedbackActivity to open the picker; it is bound only to the add tile.
         */
        var addOnClickListener: View.OnClickListener? = null

        companion object {
            private const val TYPE_IMAGE = 0
            private const val TYPE_IMAGE_ADD = 1
        }

        /**
         * Number of stored Uris, without the add tile that getItemCount includes.
         */
        fun getImageCount(): Int = super.getItemCount()

        override fun newViewHolder(itemView: View, viewType: Int): RecyclerView.ViewHolder =
                ViewHolder(itemView)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (TYPE_IMAGE_ADD == getItemViewType(position)) {
                holder.itemView.image.setImageResource(R.drawable.ic_add_image)
                holder.itemView.image.setOnClickListener(addOnClickListener)
            } else {
                // Clears the previous bitmap of a recycled holder before Glide loads this Uri
                // asynchronously.
                holder.itemView.image.setImageResource(0)
                // Stays null, so no click handler is set, unless setPreviewClickListener was
                // called.
                holder.itemView.image.setOnClickListener(mPreviewClickListener)
                Glide.with(holder.itemView.context)
                        .asBitmap()
                        .load(getItem(position))
                        .into(holder.itemView.image)
            }
        }

        /**
         * The add tile takes the slot just past the last image: with 2 images, position 2 is
         * TYPE_IMAGE_ADD; with 3 images no position is.
         */
        override fun getItemViewType(position: Int): Int {
            val realCount = super.getItemCount()
            return if (realCount < MAX_IMAGE_COUNT && position == realCount) {
                TYPE_IMAGE_ADD
            } else {
                TYPE_IMAGE
            }
        }

        /**
         * Adds one slot for the add tile below the cap: 0 images give 1 item, 2 give 3, and 3 give
         * 3.
         */
        override fun getItemCount(): Int {
            val realCount = super.getItemCount()
            return if (realCount < MAX_IMAGE_COUNT) realCount + 1 else MAX_IMAGE_COUNT
        }

        override fun getItemLayoutId(viewType: Int): Int = R.layout.item_post_image

        fun setPreviewClickListener(previewClickListener: View.OnClickListener) {
            mPreviewClickListener = previewClickListener
        }

        override fun onSwipe(position: Int) {

        }

        override fun onMove(fromPosition: Int, toPosition: Int) {
            // Swaps the two Uris so the stored order follows the drag, one reported move at a
            // time.
            Collections.swap(mDataSet, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }

        /**
         * Hides the dropped view at once, then removes its Uri and notifies removal at that
         * adapter position.
         */
        override fun onDelete(viewHolder: RecyclerView.ViewHolder) {
            viewHolder.itemView.visibility = View.INVISIBLE
            mDataSet.removeAt(viewHolder.adapterPosition)
            notifyItemRemoved(viewHolder.adapterPosition)
        }

        /**
         * Maps drag states to recycle bin prompts. Entering DRAG shows the drag prompt and slides
         * it in, unless the drag came back from RECYCLE, where it is already showing. RECYCLE
         * switches to the release prompt, and any other state hides it with the top-to-bottom
         * animation.
         */
        override fun onDragStateChanged(oldState: Int, newState: Int) {
            if(newState == ItemTouchHelperCallback.DRAG_STATE_DRAG){
                view.showRecycleBinView(1)
                if(oldState != ItemTouchHelperCallback.DRAG_STATE_RECYCLE){
                    view.showRecycleBinAnimation(0)
                }
            } else if(newState == ItemTouchHelperCallback.DRAG_STATE_RECYCLE){
                view.showRecycleBinView(2)
            } else {
                view.showRecycleBinView(0)
                view.showRecycleBinAnimation(1)
            }
        }
    }

}
