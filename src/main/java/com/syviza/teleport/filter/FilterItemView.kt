/*
 * A vertical list-item view for one filter: init inflates a data-bound layout into itself, setSize
 * sets its margins and a square size for the check container, and bind passes a Filter and its
 * selected state to the binding. The static loadImage loads a drawable resource as a
 * center-cropped bitmap and shows it through RoundedBitmapTarget with rounded corners.
 */
package com.syviza.teleport.filter

import android.content.Context
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.syviza.backgrounds.R
import com.syviza.teleport.databinding.ViewFilterItemBinding
import com.syviza.teleport.filters.Filter

class FilterItemView(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set in init; it is nullable, so every use below goes through safe calls.
     */
    var binding: ViewFilterItemBinding?

    companion object {

        // @JvmStatic makes this callable as a plain static method from Java code.
        @JvmStatic
        fun loadImage(view: ImageView, resId: Int) {
            Glide.with(view.context)
                    .load(resId)
                    .asBitmap()
                    .centerCrop()
                    .into(RoundedBitmapTarget(view, view))
        }
    }

    init {
        orientation = LinearLayout.VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true attaches the inflated layout as a child of this view.
        binding = DataBindingUtil.inflate<ViewFilterItemBinding>(
                inflater, R.layout.itemview_filter, this, true)
    }

    fun setSize(size: Int) {
        // Set outer layout
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.default_margin))
        params.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.default_margin))
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        layoutParams = params

        // Set selected layout
        binding?.checkContainer?.run {
            // With size 120, the check container becomes a centred 120 by 120 pixel square.
            val gridParams = LinearLayout.LayoutParams(size, size)
            gridParams.gravity = Gravity.CENTER
            layoutParams = gridParams
        }
    }

    fun bind(filter: Filter, selected: Boolean) {
        binding?.setItem(filter)
        // GONE rather than INVISIBLE, so the hidden icon takes up no layout space.
        binding?.selectedIcon?.visibility = if (selected) View.VISIBLE else View.GONE
    }

    // Shows the loaded bitmap with rounded corners
    private class RoundedBitmapTarget(private val view: ImageView, target: ImageView) : BitmapImageViewTarget(target) {

        /**
         * Wraps the loaded bitmap in a rounded drawable with a fixed 25-pixel corner radius.
         */
        override fun setResource(resource: Bitmap?) {
            val drawable = RoundedBitmapDrawableFactory.create(view.context.resources, resource)
            drawable.cornerRadius = 25.0f
            view.setImageDrawable(drawable)
        }
    }
}
