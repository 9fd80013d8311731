// Stand-in for RecyclerTabLayout (not served): a row of tabs, one per page title of the pager,
// where a tap selects that page.
package com.nshmura.recyclertablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class RecyclerTabLayout extends RecyclerView {
    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Unlike the library, this stub draws no indicator and listens to no page changes, so the tabs
     * neither highlight nor scroll with the pager.
     */
    public void setUpWithViewPager(final ViewPager viewPager) {
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tab = new TextView(parent.getContext());
                tab.setGravity(Gravity.CENTER);
                tab.setMinimumHeight(parent.getHeight());
                int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
                tab.setPadding(padding, 0, padding, 0);
                return new ViewHolder(tab) {
                };
            }

            @Override
            public void onBindViewHolder(final ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(viewPager.getAdapter().getPageTitle(position));
                holder.itemView.setOnClickListener(v -> viewPager.setCurrentItem(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return viewPager.getAdapter().getCount();
            }
        });
    }
}
