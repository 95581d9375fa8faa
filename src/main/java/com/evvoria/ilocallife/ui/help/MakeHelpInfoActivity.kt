/*
 * Screen for posting a help request. The place starts from the presenter's location fix, which
 * arrives in updateLocationViews, and can be replaced by a point chosen in SelectAddressActivity.
 * Images come from the picker into the shared PostMomentActivity.ImageAdapter. Publishing checks
 * the title and place, converts the reward and time limit, and passes everything to the presenter.
 * navToResultActivity, when called back, opens the success screen and closes this one.
 */
package com.evvoria.ilocallife.ui.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.PoiItem
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evvoria.ilocallife.ui.SelectAddressActivity
import com.evvoria.ilocallife.ui.UINavUtils
import com.evvoria.ilocallife.ui.moment.PostMomentActivity
import com.evvoria.ilocallife.util.ToastUtils
import com.evvoria.ilocallife.widget.recyclerview.layoutmanager.SpacesItemDecoration
import io.valuesfeng.picker.Picker
import io.valuesfeng.picker.engine.GlideEngine
import io.valuesfeng.picker.utils.PicturePickerUtils
import kotlinx.android.synthetic.main.activity_make_help_info.*

/**
 * 发布求助：标题、内容、标签、赏金、时限、地点（当前定位或地图选点）和图片
 */
class MakeHelpInfoActivity : MVPActionBarActivity<MakeHelpInfoContract.View, MakeHelpInfoPresenter>(), MakeHelpInfoContract.View {

    companion object {
        /**
         * The image picker is started with this request code, which onActivityResult tells apart
         * from the place picker's.
         */
        private const val REQUEST_CODE_CHOOSE = 20002
        /** The request code UINavUtils.gotoSelectAddressActivity starts the place picker with. */
        private const val REQUEST_CODE_ADDRESS = 20001
    }

    private lateinit var mImageAdapter: PostMomentActivity.ImageAdapter
    private var mLat = 0.0
    private var mLng = 0.0
    // The place to publish. mLocation stays null until a fix or a pick arrives, and publish will
    // not send while it is null.
    private var mLocation: String? = null

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_make_help_info)
    }

    override fun createPresenter(): MakeHelpInfoPresenter {
        return MakeHelpInfoPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImageAdapter = PostMomentActivity.ImageAdapter()
        mImageAdapter.addOnClickListener = View.OnClickListener {
            // Asks only for the slots left: the image limit minus the images already added.
            Picker.from(this).count(PostMomentActivity.MAX_IMAGE_COUNT - mImageAdapter.getImageCount())
                    .enableCamera(true).setEngine(GlideEngine()).forResult(REQUEST_CODE_CHOOSE)
        }
        rcvImages.adapter = mImageAdapter
        rcvImages.addItemDecoration(SpacesItemDecoration(3, resources.getDimensionPixelSize(R.dimen.dp_3), false))
        // The activity itself handles the place tap in onClick.
        tvLocation.setOnClickListener(this)
        // The place starts as the current position, until one is picked on the map.
        mPresenter.locate()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_make_help_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_publish) {
            publish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The reward is typed in yuan and sent in fen; the time limit is typed in hours and sent in
     * milliseconds.
     */
    private fun publish() {
        val title = edtTitle.text.toString().trim()
        val location = mLocation
        when {
            title.isEmpty() -> ToastUtils.showMessageShort("请填写标题")
            location == null -> ToastUtils.showMessageShort("请选择地点")
            else -> {
                // A blank or non-numeric reward counts as 0; 0.5 yuan becomes 50 fen.
                val reward = Math.round((edtReward.text.toString().toDoubleOrNull() ?: 0.0) * 100)
                // Accepts whole hours only: 2 gives 7,200,000ms, and a blank entry or "1.5" gives
                // 0.
                val limitTime = (edtLimitTime.text.toString().toLongOrNull() ?: 0L) * 3600 * 1000
                // Content and tag are sent as typed and may be empty; only the title and place are
                // checked.
                mPresenter.publishHelpInfo(title, edtContent.text.toString(), edtTag.text.toString(),
                        mLat, mLng, location, reward, mImageAdapter.getDataSet(), limitTime)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvLocation -> UINavUtils.gotoSelectAddressActivity(this)
            else -> super.onClick(v)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing result leaves the current place and images as they are.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CODE_ADDRESS -> {
                val poi = data.getParcelableExtra<PoiItem>(SelectAddressActivity.EXTRA_RESULT_POI)
                // A picked place overwrites the located one. Because mLocation is then set,
                // updateLocationViews ignores later fixes.
                setPlace(poi.latLonPoint.latitude, poi.latLonPoint.longitude, poi.title)
            }
            REQUEST_CODE_CHOOSE -> {
                for (uri in PicturePickerUtils.obtainResult(data)) {
                    // Each image is added only while room is left, so results beyond the limit are
                    // dropped.
                    if (mImageAdapter.getImageCount() < PostMomentActivity.MAX_IMAGE_COUNT) mImageAdapter.add(uri)
                }
                mImageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun updateLocationViews(aMapLocation: AMapLocation) {
        // A place already picked on the map is kept.
        if (mLocation == null) {
            // A fix without an address stores an empty name. That passes publish's null check, and
            // the view shows 当前位置.
            setPlace(aMapLocation.latitude, aMapLocation.longitude, aMapLocation.address ?: "")
        }
    }

    private fun setPlace(lat: Double, lng: Double, location: String) {
        mLat = lat
        mLng = lng
        mLocation = location
        tvLocation.text = if (location.isEmpty()) "当前位置" else location
    }

    override fun navToResultActivity() {
        UINavUtils.gotoMakeHelpInfoResultActivity(this)
        // Finishing removes the form, so going back from the result screen does not return to it.
        finish()
    }
}
