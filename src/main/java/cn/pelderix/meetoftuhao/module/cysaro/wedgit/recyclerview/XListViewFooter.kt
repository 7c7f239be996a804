/*
 * Wraps the inflated footer layout for a refreshing list: the hint text is hidden and a spinning
 * image is shown. startRotation lazily creates one ObjectAnimator and restarts it on later calls,
 * and stopRotation cancels it. isRotating reports whether that animator is running. setRotation
 * sets the image angle directly, apart from the animator.
 */
package cn.pelderix.meetoftuhao.module.cysaro.wedgit.recyclerview

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import cn.pelderix.meetoftuhao.R

class XListViewFooter(private val context: Context) {
    /**
     * 返回EmptyHeadView实例
     */
    val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null)
            .also {
                // The layout is inflated without a parent, so params are assigned explicitly: full
                // width, content height.
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.findViewById<View>(R.id.xlistview_footer_hint_textview).visibility = View.GONE
            }

    /**
     * 刷新动画显示的ImageView
     */
    private val rotationImageView: ImageView = rootView.findViewById<ImageView>(R.id.xlistview_footer_rotation_iv)
        .also {
            it.visibility = View.VISIBLE
        }



    /**
     * Null until the first startRotation, then reused for every later call.
     */
    private var animator: ObjectAnimator? = null

    /**
     * 显示刷新动画
     */
    @SuppressLint("ObjectAnimatorBinding")
    fun startRotation() {
        // The animator turns from -100000° to 0° over 30 s, about 3333° per second, or roughly 9.3
        // turns per second. It is linear, so the speed stays constant, and it stops at 0° after 30
        // s with no repeat.
        if (animator == null) {
            // 初始化动画
            animator = ObjectAnimator.ofFloat(rotationImageView, "rotation", -(1000 * 100).toFloat(), 0f).also {
                it.interpolator = LinearInterpolator()
                it.duration = (30 * 1000).toLong()
            }
        } else {
            if (animator!!.isRunning) {
                // A running spin is cancelled so that start begins again from -100000°.
                animator!!.cancel()
            }
        }
        /*
         * 开启动画
		 */

        animator!!.start()
    }

    /**
     * 停止刷新动画
     */
    fun stopRotation() {
        // Does nothing if the spin was never started or has already ended.
        if (animator != null) {
            if (animator!!.isRunning) {
                animator!!.cancel()
            }
        }
    }

    /**
     * 设置View的旋转角度
     *
     * @param degrees
     */
    fun setRotation(degrees: Float) {
        rotationImageView.rotation = degrees
    }

    /**
     * 判断是否在刷新中
     */
    val isRotating: Boolean
        get() = animator != null && animator!!.isRunning
}
