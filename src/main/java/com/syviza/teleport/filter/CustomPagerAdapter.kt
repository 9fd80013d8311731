/*
 * Builds the pages of the filter screen's ViewPager, one per page id, for the presenter to act on.
 * Each page is a view made in instantiateItem and used as its own key. A horizontal list of
 * filters calls back into the presenter on a tap and asks the presenter which filter is selected
 * on each bind. Collage pages also register a listener in presenter.listeners, and destroyItem
 * removes that listener again. The last page is an ad view from AdManager.
 */
package com.syviza.teleport.filter

import android.content.Context
import android.databinding.DataBindingUtil
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.syviza.backgrounds.R
import com.syviza.teleport.ads.AdManager
import com.syviza.teleport.base.GenericListAdapter
import com.syviza.teleport.base.ItemViewHolder
import com.syviza.teleport.databinding.ViewImageButtonBinding
import com.syviza.teleport.filters.Filter

/**
 * One page per type the presenter handles (see FilterPresenter); getPageId(position) is the type.
 */
class CustomPagerAdapter(private val context: Context, private val presenter: FilterContract.Presenter,
                         private val adManager: AdManager) : PagerAdapter() {

    /**
     * Position maps to page id by index, so position 3 is id 4 and position 7 is id 7; titles must
     * follow the same order, and both arrays hold eight entries.
     */
    private val pageIds = longArrayOf(0, 1, 2, 4, 5, 6, 8, 7)

    private val titles = intArrayOf(R.string.page_backgrounds, R.string.page_blur, R.string.page_gallery,
            R.string.page_hair_color, R.string.page_hair_collage_2, R.string.page_hair_collage_3,
            R.string.page_skin_color, R.string.page_ad)

    fun getPageId(position: Int): Long = pageIds[position]

    override fun getCount(): Int = pageIds.size

    override fun getPageTitle(position: Int): CharSequence = context.getString(titles[position])

    /**
     * Each page view is its own key object, as instantiateItem returns the view it adds.
     */
    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Ids 5 and 6 share one collage list, and id 7 falls to the else branch, which gives the
        // ad view.
        val page = when (getPageId(position)) {
            // The selection is read through a lambda on every bind, so it follows the presenter's
            // current state rather than the state at creation.
            0L -> filterList(presenter.backgroundItems, { presenter.currentItem }) { presenter.selectBackground(it) }
            1L -> blurSlider()
            2L -> galleryButton(container)
            4L -> filterList(presenter.hairColorItems, { presenter.hairFilter }) { presenter.applyHairColor(it) }
            5L, 6L -> collageList()
            8L -> filterList(presenter.skinColorItems, { presenter.skinFilter }) { presenter.applySkinColor(it) }
            else -> adManager.getAdView(context)
        }
        // The page is added to the container before it is returned, which PagerAdapter requires of
        // instantiateItem.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        // Only collage pages set a tag, which holds their listener; removing it stops the
        // presenter from calling a destroyed page.
        presenter.listeners.remove((page as View).tag)
        container.removeView(page)
    }

    private fun filterList(items: List<Filter>, selected: () -> Filter?, onClick: (Filter) -> Unit): RecyclerView {
        val adapter = FilterListAdapter(selected, onClick)
        adapter.addItems(items)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        return list
    }

    /** Hair colours for the collage cells; the cell the user taps shows its filter as selected. */
    private fun collageList(): RecyclerView {
        // Each collage page keeps its own selected filter in this captured variable, starting with
        // nothing selected.
        var cellFilter: Filter? = null
        val list = filterList(presenter.hairColorItems, { cellFilter }) { presenter.onCollageFilterSelected(it) }
        val listener: (Filter) -> Unit = {
            cellFilter = it
            list.adapter?.notifyDataSetChanged()
        }
        // The presenter calls this listener with a filter, which then shows as selected and
        // redraws the list.
        presenter.listeners.add(listener)
        list.tag = listener
        return list
    }

    private fun blurSlider(): SeekBar {
        val slider = SeekBar(context)
        // The slider runs from 0 to 25 and starts at 10, the same start radius that BlurImageView
        // uses.
        slider.max = 25
        slider.progress = 10
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Called for programmatic changes too, since fromUser is not checked.
                presenter.onProgressChanged(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        return slider
    }

    private fun galleryButton(container: ViewGroup): View {
        // Inflated with attachToRoot set to false, because instantiateItem adds the view itself.
        val binding = DataBindingUtil.inflate<ViewImageButtonBinding>(LayoutInflater.from(context),
                R.layout.view_imagebutton, container, false)
        binding.root.setOnClickListener { presenter.pickBackground() }
        return binding.root
    }

    private class FilterListAdapter(private val selected: () -> Filter?,
                                    private val onClick: (Filter) -> Unit) : GenericListAdapter<Filter>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = FilterItemView(parent.context)
            view.setSize(parent.resources.getDimensionPixelSize(R.dimen.filter_item_size))
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // An item shows as selected when it equals the filter that selected() returns at bind
            // time.
            val item = getItem(position)
            (holder.itemView as FilterItemView).bind(item, item == selected())
            // After the callback, every row rebinds, so the old selection clears and the new one
            // shows.
            holder.itemView.setOnClickListener {
                onClick(item)
                notifyDataSetChanged()
            }
        }
    }
}
