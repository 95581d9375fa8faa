/*
 * Lets the user report a moment: a reason is chosen in a radio group, or typed text is used, and
 * the report is sent from the action bar item through the presenter, which calls navBack once the
 * server accepts it. The moment id comes from the intent on first creation and from saved state
 * after recreation. Each toggle of rbOther runs a HeightAnimator that either grows the text field
 * from 0 to its first laid-out height or shrinks it to 0 and hides it.
 */
package com.evvoria.ilocallife.ui.moment

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.evvoria.ilocallife.R
import com.evvoria.ilocallife.common.mvp.MVPActionBarActivity
import com.evernote.android.state.State
import kotlinx.android.synthetic.main.activity_moment_report.*

class MomentReportActivity : MVPActionBarActivity<MomentReportContract.View, MomentReportPresenter>(), MomentReportContract.View {

    // Saved and restored under the key "mMomId" by the state saver; reading it before either the
    // intent or the restore has set it throws.
    @State
    lateinit var mMomId: String

    companion object {
        const val EXTRA_MOMENT_ID = "momId"
    }

    override fun createPresenter(): MomentReportPresenter {
        return MomentReportPresenter()
    }

    override fun createContentView(parent: ViewGroup): View {
        return inflateContentView(R.layout.activity_moment_report)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the value is left to the state saver.
        if (savedInstanceState == null) {
            mMomId = intent.getStringExtra(EXTRA_MOMENT_ID)
        }

        // Read after the first layout pass; until then mHeight is 0, so a toggle before that
        // animates to 0.
        edtContent.post {
            mHeight = edtContent.height
        }
        rbOther.setOnCheckedChangeListener { _, isChecked ->
            HeightAnimator(edtContent, mHeight, isChecked).apply {
                duration = 220
            }.start()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_moment_report, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_report -> {
                var content = ""
                // rbType1 to rbType5 give types 1 to 5 with empty content; any other checked id,
                // including -1 when none is checked, gives type 0 with the typed text.
                val type = when (rgpReport.checkedRadioButtonId) {
                    R.id.rbType1 -> 1
                    R.id.rbType2 -> 2
                    R.id.rbType3 -> 3
                    R.id.rbType4 -> 4
                    R.id.rbType5 -> 5
                    else -> {
                        content = edtContent.text.toString()
                        0
                    }
                }
                mPresenter.reportMoment(mMomId, type, content)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Expand target in pixels for every HeightAnimator, set by the post in onCreate.
    private var mHeight = 0

    override fun navBack() {
        onBackPressed()
    }


    /**
     * Animates the height of a view between 0 and its real height.
     */
    class HeightAnimator(private val animView: View) : ValueAnimator(), ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        private var expand: Boolean = true
        private var realHeight: Int = 0;
        /**
         * Written back to layoutParams when an expand ends; the three-argument constructor sets it
         * to realHeight, so the view keeps that fixed pixel height afterwards.
         */
        private var layoutHeight: Int = 0;


        constructor(animView: View, expand: Boolean) : this(animView) {
            this.expand = expand;
            // Posted so measuredHeight and layoutParams are read after the view has been measured.
            animView.post({
                realHeight = animView.measuredHeight
                layoutHeight = animView.layoutParams.height
                if (this.expand) {
                    this.setIntValues(0, realHeight)
                } else {
                    this.setIntValues(realHeight, 0)
                }
            })
        }

        /**
         * Takes the target height from the caller instead of measuring. It is also the height an
         * expand restores at the end, as the layout height is 0 after a collapse.
         */
        constructor(animView: View, realHeight: Int, expand: Boolean) : this(animView) {
            this.realHeight = realHeight;
            this.expand = expand;
            // Both this block and start post to the view's queue, so when start follows
            // construction, as in onCreate, the value range is set before super.start runs.
            animView.post({
                layoutHeight = this.realHeight
                if (this.expand) {
                    this.setIntValues(0, this.realHeight)
                } else {
                    this.setIntValues(this.realHeight, 0)
                }
            })

            addUpdateListener(this);
            addListener(this);
        }


        override fun start() {
            animView.post({
                super.start()
            })

        }

        /**
         * Shows the view again, since a collapse leaves it GONE, then applies the current value;
         * expanding to 300 sets heights rising from 0 to 300 frame by frame.
         */
        override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {
            if (valueAnimator != null) {
                if (animView.visibility != View.VISIBLE) {
                    animView.visibility = View.VISIBLE;
                }
                val params = animView.layoutParams
                params.height = valueAnimator.animatedValue as Int
                animView.requestLayout()
            }
        }

        override fun onAnimationRepeat(animation: Animator?) {

        }

        /**
         * Settles the final state: a collapse ends at height 0 and GONE so the field takes no
         * space.
         */
        override fun onAnimationEnd(animation: Animator?) {
            if (expand) {
                animView.layoutParams.height = layoutHeight
            } else {
                animView.layoutParams.height = 0
                animView.visibility = View.GONE
            }
            animView.requestLayout()
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }
    }
}
