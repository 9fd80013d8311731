package com.syviza.teleport.filter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.syviza.teleport.base.PresenterContract;
import com.syviza.teleport.filters.Background;
import com.syviza.teleport.filters.Filter;
import com.syviza.teleport.util.view.CollageImageView;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface FilterContract {

    public interface FilterView extends PresenterContract.ViewContract {

        void shareFile(File file, String mime);

        void setCollageMode(boolean enabled, int collageState);

        AppCompatActivity getActivity();

        void setLoading(boolean loading);

        void setProgress(float progress);

        void runWhenReady(Function0<Unit> callback);

        Background<Object> getBackground();

        void setFreePlacement(boolean enabled);

        void showImage(Bitmap image);

        void cropBackground(Uri imageUri);

        void showAd(boolean show);

        void pickBackground();

        Uri getImageUri();

        Integer getBlurRadius();

        boolean isBusy();

        void showResult(Background<? extends Object> result);

        CollageImageView.CollageState getCollageStyle();

        void showSavedMessage();

        // Default-argument helpers; bits in the mask mark arguments that take their default value.
        public static final class DefaultImpls {

            public static void shareFile$default(FilterView view, File file, String mime, int mask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shareFile");
                }

                if ((mask & 2) != 0) {
                    mime = (String) null;
                }

                view.shareFile(file, mime);
            }

            public static void setCollageMode$default(FilterView view, boolean enabled, int collageState, int mask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setCollageMode");
                }

                if ((mask & 2) != 0) {
                    collageState = 2;
                }

                view.setCollageMode(enabled, collageState);
            }

            public static void showAd$default(FilterView view, boolean show, int mask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showAd");
                }

                if ((mask & '\u0001') != 0) {
                    show = true;
                }

                view.showAd(show);
            }
        }
    }

    public interface Presenter extends PresenterContract.Presenter<FilterView> {

        void onActivityResult(int requestCode, int resultCode, Intent dataIntent);

        Filter getCurrentItem();

        void onPageChanged(long page, boolean fromUser);

        long getFilterType();

        ArrayList<Filter> getHistory();

        Filter getSkinFilter();

        ArrayList<Filter> getSecondCollageFilters();

        Filter getHairFilter();

        void onHairCollage(int index);

        List<Filter> getBackgroundList();

        void onProgressChanged(float zoom);

        Single<String> mergeImage(boolean forComparison);

        void setSkinFilter(Filter item);

        ArrayList<Filter> getCollageFilters();

        void setPersonPixels(int[] pixels);

        void applyHairColor(Filter item);

        void setSelectedIndex(int index);

        void selectBackground(Filter item);

        void setImageUri(Uri imageUri);

        void setCurrentItem(Filter filter);

        void reset();

        List<Filter> getSkinColorItems();

        void share();

        void shareToInstagram();

        void onCollageFilterSelected(Filter item);

        void setImage(Bitmap originalBmp);

        void shareToFacebook();

        void saveImage();

        List<Filter> getBackgroundItems();

        void pickBackground();

        void applySkinColor(Filter item);

        void setHairFilter(Filter item);

        List<Function1<Filter, Unit>> getListeners();

        List<Filter> getHairColorItems();

        // Default-argument helpers; bits in the mask mark arguments that take their default value.
        public static final class DefaultImpls {

            public static void onPageChanged$default(Presenter presenter, long page, boolean fromUser, int mask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onPageChanged");
                }

                if ((mask & 2) != 0) {
                    fromUser = false;
                }

                presenter.onPageChanged(page, fromUser);
            }

            public static Single mergeImage$default(Presenter presenter, boolean forComparison, int mask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: mergeImage");
                }

                if ((mask & '\u0001') != 0) {
                    forComparison = false;
                }

                return presenter.mergeImage(forComparison);
            }

            public static void onHairCollage$default(Presenter presenter, int index, int mask, Object superCall) {
                if (superCall != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onHairCollage");
                }

                if ((mask & '\u0001') != 0) {
                    index = 2;
                }

                presenter.onHairCollage(index);
            }
        }
    }
}
