/*
 * A RelativeLayout placeholder for empty or failed content. When inflation finishes, it drops any
 * children declared in XML and puts in one inflated layout, centred, keeping references to its
 * image and text. The setters change those two views. setNoDataType applies a preset icon and text
 * and makes the whole view forward taps to the registered OnEmptyClickListener. Every setter needs
 * onFinishInflate to have run first, so use them only on an instance inflated from XML.
 */
package cn.pelderix.meetoftuhao.module.cysaro.wedgit

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.ColorInt
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.pelderix.meetoftuhao.R

class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private var imageView: ImageView? = null
    private var textView: TextView? = null
    private var onEmptyClickListener: OnEmptyClickListener? = null
    /**
     * The listener field is read at tap time, so setOnClickForEmptyView may be called before or
     * after setNoDataType. With no listener set, a tap does nothing.
     */
    private val onClickListener = OnClickListener {
        if (onEmptyClickListener != null) {
            onEmptyClickListener!!.onEmptyClick()
        }
    }

    @SuppressLint("InflateParams")
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children given in XML are discarded, so only the inflated layout is ever shown.
        if(childCount>0){
            this.removeAllViews()
        }
        // It is inflated without a parent, so the layout's own root params are ignored. They are
        // replaced below with full width, content height and centring in this view.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view_layout,null) as LinearLayout
        val rel = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rel.addRule(CENTER_IN_PARENT)
        emptyView.layoutParams =rel
        this.addView(emptyView)
        imageView = emptyView.findViewById(R.id.empty_view_img)
        textView = emptyView.findViewById(R.id.empty_view_tv)

    }

    fun setText(text : String){
        textView!!.text = text
    }

    fun setText(id : Int) {
        textView!!.text = context.getString(id)
    }

    fun setTextColor(@ColorInt color: Int) {
        textView!!.setTextColor(color)
    }

    fun setShowOrHideImg(show: Boolean) {
        imageView!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setImageResource(id: Int) {
        imageView!!.setImageResource(id)
    }


    /**
     * 1:无数据显示
     * 2:加载失败显示
     * 3:刷新布局
     */
    fun setNoDataType(typeNoData: Int) {
        // An image hidden earlier through setShowOrHideImg(false) is brought back before a preset
        // is applied.
        if (imageView!!.visibility == View.GONE) {
            setShowOrHideImg(true)
        }
        // Only 2 and 3 have their own presets. Any other value, including 1, gets the no-data
        // preset; for example, setNoDataType(7) shows the no-data icon and text.
        when (typeNoData) {
            2 -> {
                setImageResource(R.drawable.plugin_fgt_no_net_icon)//加载失败显示图标
                setText(R.string.network_off)
            }
            3 -> {
                setImageResource(R.drawable.plugin_fgt_no_data_refresh_icon)
                setText(R.string.fresh_layout)
            }
            else -> {
                setImageResource(R.drawable.plugin_fgt_no_data_icon) //无数据显示图标
                setText(R.string.no_data)
            }
        }

        // The view responds to taps only after setNoDataType has been called at least once.
        this.setOnClickListener(onClickListener)

    }

    fun setOnClickForEmptyView(listener: OnEmptyClickListener) {
        this.onEmptyClickListener = listener
    }

    interface OnEmptyClickListener {
        fun onEmptyClick()
    }
}
