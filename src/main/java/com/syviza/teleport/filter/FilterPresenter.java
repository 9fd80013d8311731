/*
 * Runs an image-editing screen in which onPageChanged records the page in filterType, reconfigures
 * the view and starts processing through ImageProcessingSerivce. Results come back through
 * setImage and setPersonPixels. Exporting goes through mergeImage. It either watermarks the
 * processed preview or blends the view's background with the person pixels. share, the two
 * targeted shares and saveImage subscribe to it through RxSingleBinding, whose subscriptions live
 * in the injected CompositeDisposable. exportedPath caches the last shared file, and each change
 * to the picture clears it. The view can be absent, so every step fetches getView() again and
 * checks it for null.
 */
package com.syviza.teleport.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.syviza.backgrounds.R;
import com.syviza.teleport.TeleportApp;
import com.syviza.teleport.base.BasePresenter;
import com.syviza.teleport.filter.FilterContract.FilterView;
import com.syviza.teleport.filters.Background;
import com.syviza.teleport.filters.Filter;
import com.syviza.teleport.jni.TpBitmap;
import com.syviza.teleport.service.ImageProcessingSerivce;
import com.syviza.teleport.util.Analytics;
import com.syviza.teleport.util.RxSingleBinding;
import com.syviza.teleport.util.image.ImageSaver;
import com.syviza.teleport.util.image.ImageStorage;
import com.syviza.teleport.util.misc.LogKt;
import com.syviza.teleport.util.photo.TeleportStorage;
import com.syviza.teleport.util.view.CollageImageView;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Presenter for the filter screen. A single long, filterType, selects the active page: 0
 * background, 1 blur, 2 gallery, 4 hair color, 5 and 6 the 2x2 and 3x3 collages, 7 the ad
 * page, 8 skin color. Most work is handed to the view or to ImageProcessingSerivce.
 */
public final class FilterPresenter extends BasePresenter<FilterView> implements FilterContract.Presenter, RxSingleBinding {

	/**
	 * Supplies the fixed target file for full-resolution saves in mergeImage.
	 */
	private final ImageStorage fileManager;
	/**
	 * Holds the subscriptions made through bindSubscribe, which RxSingleBinding reaches through
	 * getCompositeDisposable.
	 */
	private final CompositeDisposable compositeDisposable;
	/**
	 * Source of the background, hair and skin lists, and of the first per-cell filters for each
	 * collage layout.
	 */
	private final BackgroundRepository categoryProvider;
	/**
	 * Path of the last file written for sharing. While it is non-null, mergeImage(false) returns
	 * it without rendering. Only the share callbacks set it, and selectBackground, onPageChanged,
	 * a crop result and every apply or collage edit clear it, so a file from before an edit is not
	 * reused.
	 */
	private String exportedPath;
	/**
	 * Picture given through setImageUri. The blur page (1) shows it and does nothing while it is
	 * null.
	 */
	private Uri imageUri;
	/**
	 * Last bitmap passed to setImage. Exports from hair and skin pages write it with a watermark,
	 * and they fail with "Image isn't ready" while it is null.
	 */
	private Bitmap previewBitmap;
	/**
	 * Collage cell being edited. onCollageFilterSelected replaces the filter at this index only
	 * when the index is inside the active list.
	 */
	private int selectedIndex;
	/**
	 * Per-cell filters for the 2x2 collage. The list is filled lazily by onHairCollage and
	 * edited in place by index.
	 */
	private ArrayList<Filter> collageFilters = new ArrayList<>();
	/**
	 * Per-cell filters for the 3x3 collage. It is kept apart so switching between 5 and 6
	 * keeps each layout's choices.
	 */
	private ArrayList<Filter> secondCollageFilters = new ArrayList<>();

	/**
	 * Last hair colour applied. Page 4 reapplies it on entry instead of the first item.
	 */
	private Filter selectedHairFilter;
	/**
	 * Last skin colour applied. Page 8 reapplies it on entry.
	 */
	private Filter skinFilter;
	/**
	 * Background chosen through selectBackground. Page 0 reselects it on entry.
	 */
	private Filter currentFilter;
	/**
	 * Starts at 0, so the first onPageChanged(0, false) does nothing unless force is true.
	 */
	private long filterType;

	/**
	 * Request code that onActivityResult uses to tell a picker result apart from UCrop's crop
	 * result.
	 */
	private static int pickRequestCode = 1001;
	public static final Companion Companion = new Companion(null);
	/**
	 * Set by setPersonPixels and read when mergeImage runs. Blending needs it, and without it the
	 * export reports not-ready.
	 */
	private int[] personPixels;
	/**
	 * Result of the last crop. Page 2 shows it, or a transparent placeholder while it is null.
	 */
	private Uri croppedUri;
	private List<Function1<Filter, Unit>> listeners = new ArrayList<>();

	/**
	 * The composite is the one bindSubscribe adds to, so disposing it elsewhere also cancels
	 * pending exports.
	 */
	public FilterPresenter(ImageStorage fileManager, CompositeDisposable composite,
		BackgroundRepository categoryProvider) {
		this.fileManager = fileManager;
		this.compositeDisposable = composite;
		this.categoryProvider = categoryProvider;
	}

    @Override
    public boolean addToComposite(Disposable disposable) {
        // Delegates to the interface's default body, which works on getCompositeDisposable.
        return RxSingleBinding.DefaultImpls.addToComposite(this, disposable);
    }

    @Override
    public <T> boolean bindSubscribe(Single<T> single, Scheduler scheduler, Function1<? super T, Unit> onSuccess,
            Function1<? super Throwable, Unit> onError) {
        return RxSingleBinding.DefaultImpls.bindSubscribe(this, single, scheduler, onSuccess, onError);
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public List<Function1<Filter, Unit>> getListeners() {
        // Returns the live list, so additions made by callers are held here.
        return listeners;
    }

	@Override
	public Filter getCurrentItem() {
		return currentFilter;
	}

	@Override
	public void setCurrentItem(Filter item) {
		currentFilter = item;
	}

	@Override
	public ArrayList<Filter> getCollageFilters() {
		return collageFilters;
	}

	@Override
	public ArrayList<Filter> getSecondCollageFilters() {
		return secondCollageFilters;
	}

	@Override
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

    public int getSelectedIndex() {
        return selectedIndex;
    }

	public void setFilterType(long type) {
		filterType = type;
	}

	/**
	 * Returns the current page type. The getHistory, mergeImage and saveImage
	 * branches all depend on it.
	 */
	@Override
	public long getFilterType() {
		return filterType;
	}

	@Override
	public Filter getHairFilter() {
		return selectedHairFilter;
	}

    @Override
    public void setHairFilter(Filter item) {
        selectedHairFilter = item;
    }

    @Override
    public Filter getSkinFilter() {
        return skinFilter;
    }

    @Override
    public void setSkinFilter(Filter item) {
        skinFilter = item;
    }

    /**
     * Stores even a null uri, which disables the blur page, but only a non-null uri is pushed to
     * the view as a Background.
     */
    private void applyImageUri(Uri uri) {
        imageUri = uri;
        if (uri != null) {
            FilterView v = getView();
            if (v != null) {
                v.showResult(new Background(uri, true));
            }
        }
    }

    @Override
    public List<Filter> getBackgroundList() {
        return categoryProvider.getBackgroundList();
    }

    @Override
    public List<Filter> getBackgroundItems() {
        return categoryProvider.getBackgroundItems();
    }

    @Override
    public List<Filter> getHairColorItems() {
        return categoryProvider.getHairColorItems();
    }

    @Override
    public List<Filter> getSkinColorItems() {
        return categoryProvider.getSkinColorItems();
    }

    /**
     * For pages 5 and 6 this returns the live collage list, so a caller that edits it changes what
     * the next collage render uses. Other pages get a new list holding the hair filter on page 4,
     * or nothing.
     */
    @Override
    public ArrayList<Filter> getHistory() {
        ArrayList<Filter> history;
        // 4 is the hair color page, 5 and 6 the 2x2 and 3x3 collages
        long i = getFilterType();
        if (i == 5) {
            history = getCollageFilters();
        } else if (i == 6) {
            history = getSecondCollageFilters();
        } else if (i == 4) {
            history = new ArrayList<>();
            Filter hair = getHairFilter();
            if (hair != null) {
                history.add(hair);
            }
        } else {
            history = new ArrayList<>();
        }
        return history;
    }

	/**
	 * Shows the filter as the result, remembers it for page 0, and drops the cached export so the
	 * next share renders the new background.
	 */
	@Override
	public void selectBackground(Filter filter) {
		FilterView v = getView();
        if (v != null) {
            v.showResult(new Background(filter, false, 2, null));
        }
        setCurrentItem(filter);
		exportedPath = null;
	}

	@Override
	public void pickBackground() {
        FilterView v = getView();
        if (v != null) {
            v.pickBackground();
        }
	}

    /**
     * Does nothing when pos equals the current type unless force is true. Otherwise it first
     * switches collage mode off, clears the cached export and hides the ad, then runs the branch
     * for pos. A pos with no branch, such as 3, gets only those common steps.
     */
    @Override
    public void onPageChanged(long pos, boolean force) {
        LogKt.logToCrashlytics(this, "OnPageChanged cur " + getFilterType() + " pos " + pos);
        if (getFilterType() != pos || force) {
			setFilterType(pos);
            FilterView v = getView();
            if (v != null) {
                // In the Kotlin default call, mask 2 leaves the grid count to the interface
                // default while the mode is set to false.
                FilterView.DefaultImpls.setCollageMode$default(v, false, 0, 2, null);
            }

            exportedPath = null;

			FilterView ctrl = getView();
			if (ctrl != null) {
				ctrl.showAd(false);
			}

			if (pos == 0) {
                Analytics.INSTANCE.trackCategory("background");

                // Redisplays the app-wide result bitmap, when one exists, as the base image for
                // this page.
                Bitmap bmp = TeleportApp.Companion.getResultBitmap();
                if (bmp != null) {
                    FilterView ctrl2 = getView();
                    if (ctrl2 != null) {
                        ctrl2.showImage(bmp);
                    }
                }

                Filter current = getCurrentItem();
                LogKt.logToCrashlytics(this, "Filter " + (current != null ? current.getName() : null));

                // Reuses the earlier background. The fallback get(0) throws
                // IndexOutOfBoundsException if getBackgroundList is empty.
                Filter selected = getCurrentItem();
                selectBackground(selected == null ? getBackgroundList().get(0) : selected);

                FilterView ctrl3 = getView();
                if (ctrl3 != null) {
                    ctrl3.setFreePlacement(true);
                }
            } else if (pos == 1) {
                // The blur page does nothing, analytics included, until setImageUri has supplied a
                // picture.
                Uri uri = imageUri;
                if (uri != null) {
                    Analytics.INSTANCE.trackCategory("blur");

                    Bitmap bmp = TeleportApp.Companion.getResultBitmap();
                    if (bmp != null) {
                        FilterView ctrl2 = getView();
                        if (ctrl2 != null) {
                            ctrl2.showImage(bmp);
                        }
                    }

                    FilterView ctrl3 = getView();
                    if (ctrl3 != null) {
                        ctrl3.setFreePlacement(false);
                    }

                    FilterView ctrl4 = getView();
                    if (ctrl4 != null) {
                        ctrl4.showResult(new Background(uri, true));
                    }
                }
            } else if (pos == 2) {
                Bitmap bmp = TeleportApp.Companion.getResultBitmap();
                if (bmp != null) {
                    FilterView ctrl2 = getView();
                    if (ctrl2 != null) {
                        ctrl2.showImage(bmp);
                    }
                }

                Analytics.INSTANCE.trackCategory("gallery");

                FilterView ctrl3 = getView();
                if (ctrl3 != null) {
                    ctrl3.setFreePlacement(true);
                }

                FilterView ctrl4 = getView();
                if (ctrl4 != null) {
                    // Without a cropped picture a transparent placeholder is shown
                    Object background = croppedUri;
                    if (background == null) {
                            background = new Filter("", R.drawable.transparent_back,
                                    0, null, null, 24, null);
                    }
                    ctrl4.showResult(new Background(background, false, 2, null));
                }
            } else if (pos == 4) {
				Analytics.INSTANCE.trackCategory("haircolor");

				FilterView ctrl5 = getView();
                if (ctrl5 != null) {
                    ctrl5.setFreePlacement(false);
                }

				// CollectionsKt.first throws NoSuchElementException if getHairColorItems is empty.
				Filter hair = getHairFilter();
				// Falls back to the first hair colour when no hair filter was chosen before.
				applyHairColor(hair == null ? kotlin.collections.CollectionsKt.first(getHairColorItems()) : hair);
            } else if (pos == 5) {
                Analytics.INSTANCE.trackCategory("haircollage2");

                FilterView ctrl5 = getView();
                if (ctrl5 != null) {
                    FilterView.DefaultImpls.setCollageMode$default(ctrl5, true, 0, 2, null);
                }

                FilterView ctrl6 = getView();
                if (ctrl6 != null) {
                    ctrl6.setFreePlacement(false);
                }

                // Mask 1 leaves gridCount to the interface default, while page 6 passes 3
                // explicitly.
                FilterContract.Presenter.DefaultImpls.onHairCollage$default(this, 0, 1, null);
            } else if (pos == 6) {
				Analytics.INSTANCE.trackCategory("haircollage3");

				FilterView ctrl7 = getView();
				if (ctrl7 != null) {
					// Grid size 3 matches onHairCollage(3) below, which selects the 3x3 list.
					ctrl7.setCollageMode(true, 3);
				}

				FilterView ctrl8 = getView();
                if (ctrl8 != null) {
                    ctrl8.setFreePlacement(false);
                }

                onHairCollage(3);
            } else if (pos == 7) {
                FilterView ctrl5 = getView();
                if (ctrl5 != null) {
                    // Mask 1 leaves showAd's flag to its default, unlike the showAd(false) made
                    // for every page above.
                    FilterView.DefaultImpls.showAd$default(ctrl5, false, 1, null);
                }
				FilterView ctrl8 = getView();
				if (ctrl8 != null) {
					ctrl8.setFreePlacement(false);
				}
            } else if (pos == 8) {
				Analytics.INSTANCE.trackCategory("skincolor");

				FilterView ctrl5 = getView();
                if (ctrl5 != null) {
                    ctrl5.setFreePlacement(false);
                }

				// CollectionsKt.first throws NoSuchElementException if getSkinColorItems is empty.
				Filter skin = getSkinFilter();
				// Falls back to the first skin colour when no skin filter was chosen before.
				applySkinColor(skin == null ? kotlin.collections.CollectionsKt.first(getSkinColorItems()) : skin);
            }
        }
    }

	/**
	 * Works as a two-step flow. A picker result goes to the view for cropping, and the later UCrop
	 * result is stored. Results that are not RESULT_OK and unknown request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FilterPresenter.Companion.getPickRequestCode()) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Analytics.INSTANCE.trackImagePicked();

                        FilterView ctrl3 = getView();
                        if (ctrl3 != null) {
                            ctrl3.cropBackground(uri);
                        }
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    // Kept so page 2 shows this crop again on later visits, with the cached export
                    // dropped because the background changed.
                    croppedUri = resultUri;
                    exportedPath = null;
                    FilterView ctrl3 = getView();
                    if (ctrl3 != null) {
                        ctrl3.showResult(new Background(resultUri, false, 2, null));
                    }
                }
            }
        }
	}

    @Override
    public void setPersonPixels(int[] pixels) {
        personPixels = pixels;
    }

    @Override
    public void onProgressChanged(float value) {
        FilterView ctrl = getView();
        if (ctrl != null) {
            ctrl.setProgress(value);
        }
    }

	/**
	 * With full true, the render goes to fileManager's file and always runs. With full false, it
	 * goes to a new temporary file, unless a shared path is cached. For example, sharing twice
	 * with no edit in between renders once, and the second share gets the same path.
	 */
	@Override
	public Single<String> mergeImage(boolean full) {
		File tmpFile;
		if (!full) {
			tmpFile = TeleportStorage.INSTANCE.createImageFile();
		} else {
			tmpFile = fileManager.getImageFile(5L);
		}

		LogKt.logToCrashlytics(this, "File " + tmpFile);

		Single<String> result;

		String filePath = exportedPath;
		// The cache applies only to non-full exports. A full save's path is never cached, because
		// only share callbacks set exportedPath.
		if (filePath != null && !full) {
			result = Single.just(exportedPath);
		} else {
            long duration = getFilterType();
			// Hair and skin results are saved from the processed preview bitmap
			if (duration == 6L ||
                    duration == 4L ||
                    duration == 5L ||
                    duration == 8L) {
                final File fileToSave = tmpFile;
				// Runs on subscription, so previewBitmap and the view are read then, not when
				// mergeImage is called.
				result = Single.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws IOException {
                        FilterView ctrl2 = getView();
                        if (ctrl2 != null) {
                            AppCompatActivity activity = ctrl2.getActivity();
                            if (activity != null) {
                                Bitmap bmp = previewBitmap;
                                if (bmp != null) {
                                    ImageSaver.ImageProcessor saver = ImageSaver.defaultProcessor;
                                    File file = fileToSave;
                                    ImageSaver.ImageProcessor saver2 = ImageSaver.defaultProcessor;
                                    // The watermark drawable is decoded on each export, laid over
                                    // the preview by overlayLogo, and the combined bitmap is
                                    // written to fileToSave.
                                    Bitmap decodeResource = BitmapFactory.decodeResource(activity.getResources(), R.drawable.watermark);
                                    saver.saveBitmap(file, saver2.overlayLogo(bmp, decodeResource));
                                } else {
                                    // Throws "Image isn't ready": no preview yet, so nothing is
                                    // written, shared or cached.
                                    ImageNotReadyCallable.INSTANCE.call();
                                }
                                // A null return happens only without a view or activity.
                                return fileToSave.getAbsolutePath();
                            }
                        }

                        return null;
                    }
                });
			} else {
				// Other pages blend the pending result with the person's pixels from setPersonPixels and the
				// collage state. If any of these is missing, the branch falls through to the error
				// below.
				FilterView ctrl1 = getView();
                if (ctrl1 != null) {
                    // Background currently shown by the view, the layer that blend combines with
                    // the person pixels.
                    Background<Object> pending = ctrl1.getBackground();
                    if (pending != null) {
                        Single<String> blended;
                        FilterView ctrl2 = getView();
                        AppCompatActivity activity;
                        if (ctrl2 != null && (activity = ctrl2.getActivity()) != null) {
                            int[] colors = personPixels;
                            if (colors != null) {
                                String absolutePath;
                                if (tmpFile != null && (absolutePath = tmpFile.getAbsolutePath()) != null) {
                                    FilterView ctrl3 = getView();
                                    CollageImageView.CollageState collageState;
                                    if (ctrl3 != null && (collageState = ctrl3.getCollageStyle()) != null) {
                                        // blend produces its own Single, which is returned at once
                                        // and bypasses the result variable.
                                        blended = TpBitmap.INSTANCE.blend(activity, pending,
                                                colors, R.drawable.watermark,
                                                absolutePath, collageState);
                                    } else {
                                        blended = null;
                                    }
                                } else {
                                    blended = null;
                                }
                            } else {
                                blended = null;
                            }
                        } else {
                            blended = null;
                        }
                        if (blended != null) {
                            return blended;
                        }
                    }
                }
                // The Callable passed here throws instead of returning. RxJava delivers that
                // IllegalStateException as the error each subscriber receives.
                result = Single.error(ImageNotReadyCallable.INSTANCE);
			}
		}
		return result;
	}

    /**
     * Waits until the view is ready, then renders with full left to the interface default (mask
     * 1). The scheduler and error handler keep RxSingleBinding's defaults (mask 5). On success the
     * path is cached in exportedPath and the file is shared with no target.
     */
    @Override
    public void share() {
        FilterView ctrl = getView();
        if (ctrl != null) {
            ctrl.runWhenReady(new Function0<Unit>() {
                public final void runAction() {
                    RxSingleBinding.DefaultImpls.bindSubscribe$default(FilterPresenter.this,
                            FilterContract.Presenter.DefaultImpls.mergeImage$default(FilterPresenter.this, false, 1, null),
                            null, new Function1<String, Unit>() {
                                public final void handlePath(String it) {
                                    exportedPath = it;
                                    FilterView v = getView();
                                    if (v != null) {
                                        FilterView.DefaultImpls.shareFile$default(v, new File(it), null, 2, null);
                                    }
                                }

                                @Override
                                public Unit invoke(String it) {
                                    handlePath(it);
                                    return Unit.INSTANCE;
                                }

                            }, null, 5, null);
                }

                @Override
                public Unit invoke() {
                    runAction();
                    return Unit.INSTANCE;
                }

            });
        }
    }

	/**
	 * Renders the image for sharing and targets "instagram".
	 */
	@Override
	public void shareToInstagram() {
        FilterView ctrl = getView();
        if (ctrl != null) {
            ctrl.runWhenReady(new Function0<Unit>() {
                public final void runAction() {
                    RxSingleBinding.DefaultImpls.bindSubscribe$default(FilterPresenter.this,
                            FilterContract.Presenter.DefaultImpls.mergeImage$default(FilterPresenter.this, false, 1, null),
                            null, new Function1<String, Unit>() {
                                public final void handlePath(String url) {
                                    // exportedPath is shared by all three share methods, so a
                                    // later share of any kind reuses this file until the picture
                                    // changes.
                                    exportedPath = url;
                                    FilterView v = getView();
                                    if (v != null) {
                                        v.shareFile(new File(url), "instagram");
                                    }
                                }

                                @Override
                                public Unit invoke(String url) {
                                    handlePath(url);
                                    return Unit.INSTANCE;
                                }

                            }, null, 5, null);
                }

                @Override
                public Unit invoke() {
                    runAction();
                    return Unit.INSTANCE;
                }

            });
        }
	}

    /**
     * Same as shareToInstagram, but the share targets "facebook".
     */
    @Override
    public void shareToFacebook() {
        FilterView ctrl = getView();
        if (ctrl != null) {
            ctrl.runWhenReady(new Function0<Unit>() {
                public final void runAction() {
                    RxSingleBinding.DefaultImpls.bindSubscribe$default(FilterPresenter.this,
                            FilterContract.Presenter.DefaultImpls.mergeImage$default(FilterPresenter.this, false, 1, null),
                            null, new Function1<String, Unit>() {
                                public final void handlePath(String url) {
                                    exportedPath = url;
                                    FilterView v = getView();
                                    if (v != null) {
                                        // The only difference from the other two share methods is
                                        // this target string.
                                        v.shareFile(new File(url), "facebook");
                                    }
                                }

                                @Override
                                public Unit invoke(String url) {
                                    handlePath(url);
                                    return Unit.INSTANCE;
                                }

                            }, null, 5, null);
                }

                @Override
                public Unit invoke() {
                    runAction();
                    return Unit.INSTANCE;
                }

            });
        }
    }

	/**
	 * First records analytics by page. Page 8 records the skin filter, hair-type pages record
	 * getHistory, and other pages record the view's background. It then runs a full export whose
	 * result is moved to the main thread, because the success handler uses the activity and the
	 * view.
	 */
	@Override
	public void saveImage() {
        FilterView ctrl = getView();
        if (ctrl != null) {
            ctrl.runWhenReady(new Function0<Unit>() {
                public final void runAction() {
                    if (FilterPresenter.this.getFilterType() == 8L) {
                        Filter skin = getSkinFilter();
                        if (skin != null) {
                            Analytics.INSTANCE.trackFilter(skin);
                        }
                    } else if (FilterTypes.INSTANCE.isHairType(getFilterType())) {
                        Analytics.INSTANCE.trackAction(getHistory(), "save");
                    } else {
                        Analytics analytics = Analytics.INSTANCE;
                        FilterView v = getView();
                        analytics.trackBackgroundAction(v != null ? v.getBackground() : null, "save");
                    }

                    RxSingleBinding.DefaultImpls.bindSubscribe$default(FilterPresenter.this,
                            mergeImage(true).observeOn(AndroidSchedulers.mainThread()),
                            null, new Function1<String, Unit>() {
                                public final void handlePath(String path) {
                                    FilterView v = getView();
                                    if (v != null) {
                                        AppCompatActivity activity = v.getActivity();
                                        if (activity != null) {
                                            // The media-scanner broadcast makes the new file
                                            // visible to gallery apps.
                                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.fromFile(new File(path))));
                                        }

                                    }

                                    FilterView v2 = getView();
                                    if (v2 != null) {
                                        v2.showSavedMessage();
                                    }
                                }

                                @Override
                                public Unit invoke(String path) {
                                    handlePath(path);
                                    return Unit.INSTANCE;
                                }

                            }, new Function1<Throwable, Unit>() {
                                public final void handleError(Throwable it) {
                                    // Failures, including "Image isn't ready", are only logged,
                                    // and no message reaches the user.
                                    LogKt.logException(FilterPresenter.this, "Error while saving image to gallery", it);
                                }

                                @Override
                                public Unit invoke(Throwable it) {
                                    handleError(it);
                                    return Unit.INSTANCE;
                                }

                            }, 1, null);
                }

                @Override
                public Unit invoke() {
                    runAction();
                    return Unit.INSTANCE;
                }

            });
        }
	}

    /**
     * Ignored while the view is absent or busy. Otherwise it clears app-wide state, then pops one
     * back-stack entry if there is any, or else finishes the activity. For example, with one entry
     * the fragment is popped, and with zero the screen closes.
     */
    @Override
    public void reset() {
        FilterView ctrl = getView();
        if (ctrl != null ? !ctrl.isBusy() : false) {
            Analytics.INSTANCE.trackReset();
            TeleportApp.Companion.clearAll();

            FilterView ctrl2 = getView();
            AppCompatActivity activity;
            FragmentManager backStackMgr;
            Integer entryCount;
            if (ctrl2 != null && (activity = ctrl2.getActivity()) != null
                    && (backStackMgr = activity.getSupportFragmentManager()) != null) {
                entryCount = backStackMgr.getBackStackEntryCount();
            } else {
                entryCount = null;
            }

            // entryCount is null when there is no view or activity, and then nothing is popped or
            // finished.
            if (entryCount != null && entryCount.intValue() > 0) {
                FilterView ctrl3 = getView();
                if (ctrl3 != null) {
                    AppCompatActivity activity2 = ctrl3.getActivity();
                    if (activity2 != null) {
                        FragmentManager backStackMgr2 = activity2.getSupportFragmentManager();
                        if (backStackMgr2 != null) {
                            backStackMgr2.popBackStack();
                        }
                    }
                }
            } else {
                FilterView ctrl4 = getView();
                if (ctrl4 != null) {
                    AppCompatActivity activity3 = ctrl4.getActivity();
                    if (activity3 != null) {
                        activity3.finish();
                    }
                }
            }
        }
    }

	@Override
	public void setImageUri(Uri picture) {
		applyImageUri(picture);
	}

	/**
	 * Records the filter and drops the cached export, then shows loading and asks the service to
	 * recolour the view's current image. Without an activity or image uri no work starts, but the
	 * loading state is still set. setImage clears it when a bitmap arrives.
	 */
	@Override
	public void applyHairColor(Filter item) {
		setHairFilter(item);
		exportedPath = null;
        FilterView ctrl3 = getView();
        if (ctrl3 != null) {
            ctrl3.setLoading(true);
        }
		FilterView ctrl1 = getView();
        if (ctrl1 != null) {
            AppCompatActivity activity = ctrl1.getActivity();
            if (activity != null) {
                FilterView ctrl2 = getView();
                Uri fileUri;
                if (ctrl2 != null) {
                    fileUri = ctrl2.getImageUri();
                } else {
                    fileUri = null;
                }

                if (fileUri != null) {
                    ImageProcessingSerivce.Companion.startHairColor(item, fileUri, activity);
                }
            }
        }
	}

    /**
     * Null bitmaps are ignored. A real one is shown, stored for hair and skin exports, and ends
     * the loading state set by the apply and collage methods.
     */
    @Override
    public void setImage(Bitmap image) {
        if (image != null) {
            FilterView ctrl = getView();
            if (ctrl != null) {
                ctrl.showImage(image);
            }

            previewBitmap = image;
            FilterView ctrl2 = getView();
            if (ctrl2 != null) {
                ctrl2.setLoading(false);
            }
        }
    }

	/**
	 * Starts a collage render. A gridCount of 3 uses the 3x3 list; anything else uses the
	 * 2x2 list. An empty list is first seeded from the repository by layout.
	 */
	@Override
	public void onHairCollage(int gridCount) {
        FilterView ctrl3 = getView();
        if (ctrl3 != null) {
            ctrl3.setLoading(true);
        }

		LogKt.logToCrashlytics(this, "HAIRCOLLAGE2");
		LogKt.logToCrashlytics(this, "Gridcount " + gridCount);
		getHairColorItems();

		ArrayList<Filter> selectedFilters;
		if (gridCount == 3) {
			selectedFilters = getSecondCollageFilters();
		} else {
			selectedFilters = getCollageFilters();
		}

		if (selectedFilters.isEmpty()) {
			// Seeding only an empty list keeps the cells a user edited across re-renders and page
			// switches. Nothing here clears the list.
			selectedFilters.addAll(categoryProvider.selectByLayout(gridCount));
		}

		FilterView ctrl1 = getView();
        if (ctrl1 != null) {
            AppCompatActivity activity = ctrl1.getActivity();
            if (activity != null) {
                FilterView ctrl2 = getView();
                Uri fileUri;
                if (ctrl2 != null) {
                    fileUri = ctrl2.getImageUri();
                } else {
                    fileUri = null;
                }

                if (fileUri != null) {
                    // The whole list is sent, so a change to one cell re-renders every cell.
                    ImageProcessingSerivce.Companion.startHairCollage(selectedFilters, fileUri, activity);
                }
            }
        }
	}

    /**
     * Picks the list by page, with 6 meaning the 3x3 list. It replaces and re-renders only when
     * the index is in range and the name differs. For example, with four filters and selectedIndex
     * 2, a differently named filter replaces cell 2 and calls onHairCollage(2). The same name
     * changes nothing except the cleared export cache.
     */
    @Override
    public void onCollageFilterSelected(Filter filter) {
        LogKt.logToCrashlytics(this, "HAIRCOLLAGE");
        exportedPath = null;
        ArrayList<Filter> list;
        if (getFilterType() == 6L) {
            list = getSecondCollageFilters();
        } else {
            list = getCollageFilters();
        }
        if (!list.isEmpty() && list.size() > getSelectedIndex()
                && !TextUtils.equals(list.get(getSelectedIndex()).getName(), filter.getName())) {
            list.set(getSelectedIndex(), filter);
            onHairCollage(getFilterType() == 6L ? 3 : 2);
        }
    }

    /**
     * Works like applyHairColor, but records the skin filter and starts the skin-colour job.
     * filter must be non-null, since its name is logged first.
     */
    @Override
    public void applySkinColor(Filter filter) {
        LogKt.logToCrashlytics(this, "Filter " + filter.getName());
        setSkinFilter(filter);
        exportedPath = null;
        FilterView ctrl1 = getView();
        if (ctrl1 != null) {
            ctrl1.setLoading(true);
        }
        FilterView ctrl2 = getView();
        if (ctrl2 != null) {
            AppCompatActivity activity = ctrl2.getActivity();
            if (activity != null) {
                FilterView ctrl3 = getView();
                if (ctrl3 != null) {
                    Uri fileUri = ctrl3.getImageUri();
                    if (fileUri != null) {
                        ImageProcessingSerivce.Companion.startSkinColor(filter, fileUri, activity);
                    }
                }
            }
        }
    }

	/**
	 * Gives static access to pickRequestCode through
	 * FilterPresenter.Companion.getPickRequestCode(). The marker constructor is the one the static
	 * Companion field uses.
	 */
	public static final class Companion {

		private Companion() {
		}

		public final int getPickRequestCode() {
			return pickRequestCode;
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

	}

}
