/*
 * Same spinning-image helper as the footer, but for the header layout. It leaves its hint text
 * untouched and has no isRotating. startRotation lazily builds one animator and restarts it on
 * repeat calls, and stopRotation cancels it.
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

class XListViewHeader(private val context: Context) {
    /**
     * 返回EmptyHeadView实例
     */

    val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.xlistview_header, null)
            .also { it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
    /**
     * 刷新动画显示的ImageView
     */

    private val rotationImageView: ImageView = rootView.findViewById<ImageView>(R.id.xlistview_header_rotation_iv)

    /**
     * Created on the first startRotation and kept for later restarts.
     */
    private var animator: ObjectAnimator? = null

    /**
     * 隐藏刷新动画
     */
    fun stopRotation() {
        if (animator != null) {
            if (animator!!.isRunning)
                animator!!.cancel()
        }
    }

    /**
     * 显示刷新动画
     */
    @SuppressLint("ObjectAnimatorBinding")
    fun startRotation() {
        // The animation matches the footer's: from -100000° to 0° over 30 s at a constant speed,
        // about 9.3 turns per second.
        if (animator == null) {
            // 初始化动画
            animator = ObjectAnimator.ofFloat(rotationImageView, "rotation", -(1000 * 100).toFloat(), 0f).also {
                it.setInterpolator(LinearInterpolator())
                it.setDuration( 30 * 1000)
            }
        } else {
            // Cancelling first makes a repeat call restart the spin from its start angle.
            if (animator!!.isRunning)
                animator!!.cancel()
        }

        animator!!.start()
    }

    /**
     * 设置View的旋转角度
     *
     * @param degrees
     */
    fun setRotation(degrees: Float) {
        // Sets the angle directly. If an animation is running, it overwrites this on its next
        // frame.
        rotationImageView.rotation = degrees
    }

}
