/*
 * Hosts the filter screen. It reads an image Uri from the launching intent, shows it blurred as
 * the background, and passes user actions (pager page changes, collage taps, picking, cropping,
 * sharing) to FilterPresenter, which updates the bound views through the FilterView methods here.
 * Image processing runs in ImageProcessingSerivce. Results arrive through the receiver registered
 * between onResume and onPause. If a result was stored in TeleportApp while the screen was paused,
 * onResume picks it up. The loading overlay's visibility doubles as the busy flag: setLoading
 * changes it and isBusy reads it.
 */
package com.syviza.teleport.filter

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.github.clans.fab.FloatingActionMenu
import com.syviza.backgrounds.R
import com.syviza.teleport.TeleportApp
import com.syviza.teleport.ads.AdManager
import com.syviza.teleport.base.PresenterActivity
import com.syviza.teleport.databinding.ActivityFilterBinding
import com.syviza.teleport.filter.FilterContract.FilterView
import com.syviza.teleport.filter.dialogs.HashtagDialog
import com.syviza.teleport.filters.Background
import com.syviza.teleport.filters.Filter
import com.syviza.teleport.service.ImageProcessingSerivce
import com.syviza.teleport.util.Analytics
import com.syviza.teleport.util.AppPrefs
import com.syviza.teleport.util.photo.CropHelper
import com.syviza.teleport.util.misc.LogKt.logInfoWithClassName
import com.syviza.teleport.util.image.ImageStorage
import com.syviza.teleport.util.view.CollageImageView
import com.syviza.teleport.util.view.ProgressView
import dagger.android.AndroidInjection
import java.io.File
import java.lang.ref.WeakReference

class FilterActivity : PresenterActivity<FilterView, FilterPresenter>(), FilterView, FilterResultListener,
        ImageStorage {
    companion object {
        private val dstImageKey: String = "dst_image"

        /**
         * Intent extra key that onCreate uses to read the source image Uri.
         */
        val sourceType: String = "image"
    }

    /**
     * Set in onCreate after injection and before any view method runs. Nearly every access is
     * null-safe, so calls made before then do nothing instead of failing.
     */
    private var binding: ActivityFilterBinding? = null

    /**
     * Not set in this class; it is expected to be filled by AndroidInjection.inject at the start
     * of onCreate, before attachActivity uses it.
     */
    lateinit var adManager: AdManager

    private var imageUri: Uri? = null
    val prefs: AppPrefs by lazy { AppPrefs(this) }

    /**
     * Returns the filter position indicating the selected filter thumbnail
     *
     * @return filter position
     */
    var filterPosition: Int = 0

    /**
     * Captured only when the overlay is shown, so pauseAnimations on hide reaches the view only
     * after at least one show.
     */
    private var progressView: ProgressView? = null

    override fun createPresenter(): FilterPresenter {
        // Each call builds a new repository from this activity's resources and package name, and
        // shares compositeDisposable with the presenter.
        return FilterPresenter(this, compositeDisposable,
                BackgroundRepository(resources, packageName))
    }

    override fun getActivity(): AppCompatActivity {
        return this
    }

    override fun getImageUri(): Uri? = imageUri

    override fun getImageFile(index: Long): File = ImageStorage.ImageStorageUtils.getImageFile(this, index)

    /**
     * Returns a fresh weak wrapper on every call, so holders of it do not keep the activity alive.
     */
    override fun getContextRef(): WeakReference<Context> {
        return WeakReference(this)
    }

    /**
     * The blur radius of the background view.
     */
    override fun getBlurRadius(): Int? {
        return binding?.backgroundImage?.blurRadius
    }

    override fun getCollageStyle(): CollageImageView.CollageState {
        // Without a binding, this falls back to a fixed default state instead of returning null.
        return binding?.collageImage?.state ?: CollageImageView.CollageState(0f, 0f, 0f, 1f)
    }

    // Receives processing results broadcast by ImageProcessingSerivce
    private val receiver: FilterResultReceiver = FilterResultReceiver(this)

    /**
     * Last background passed to setBackground, with any payload type; getBackground may return a
     * different object than this one.
     */
    private var background: Background<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before adManager is used, because adManager has
        // no value until it is injected.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        adManager.attachActivity(this)
        adManager.loadAds()
        imageUri = intent.getParcelableExtra(sourceType)
        // The layout is bound before showResult, because showResult ends in loadImage, which reads
        // binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_filter)
        if (imageUri != null) {
            // The source image is first shown as a blur-flagged Uri background, so setBackground
            // routes it to loadImage with isBlur true.
            showResult(Background<Any>(imageUri!!, true))
            presenter.setImageUri(imageUri!!)
        }
        binding?.pager?.adapter = CustomPagerAdapter(this, presenter, adManager)

        binding?.pagerTabStrip?.setUpWithViewPager(binding?.pager)
        // the tab strip is hidden in the blur and lowpoly builds
        if ("backgrounds" == "blur" || "backgrounds" == "lowpoly") {
            binding?.pagerTabStrip?.visibility = View.GONE
        }
        binding?.setPresenter(presenter)
        binding?.pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The stored position is read again in onJobFinished to find the current page id.
                filterPosition = position
                val adapter = binding?.pager?.adapter as CustomPagerAdapter

                val type = adapter.getPageId(filterPosition)
                logInfoWithClassName(this, "Filter type $type")
                // Page changes reach the presenter only once processed pixels exist. Before that,
                // onJobFinished makes the onPageChanged call with true for the current page.
                if (TeleportApp.getPixels() != null) {
                    presenter.onPageChanged(type, false)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        setupMenuToggle()
        binding?.pager?.setCurrentItem(if ("backgrounds".contains("main")) Int.MAX_VALUE / 2 else 0)
        binding?.collageImage?.setListener { index ->
            presenter.setSelectedIndex(index)
            presenter.listeners.forEach {
                // Mode 6 picks from the 3x3 collage's list and every other mode from the
                // 2x2 one; index comes from the collage view and must be valid for the chosen list.
                val item = if (presenter.filterType == 6L) {
                    presenter.secondCollageFilters[index]
                } else {
                    presenter.collageFilters[index]
                }
                it.invoke(item)
            }

        }

        binding?.menu?.setOnMenuButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles with animation, then reads the new state. The interstitial is shown only
                // when this click closed the menu.
                binding?.menu?.toggle(true)
                if (binding?.menu?.isOpened == false) {
                    adManager.showPrimaryInterstitial()
                }
            }
        })

        // The screen starts in the loading state. onJobFinished, or setLoading(false) from
        // elsewhere, clears it.
        setLoading(true)
    }

    override fun getBackground(): Background<Any>? {
        // For a blurred background, this returns the view's rendered blur bitmap as a new non-blur
        // Background instead of the source Uri. Callers such as shareFile then get the blurred
        // pixels.
        if (background?.isBlur == true) {
            val bitmap = binding!!.backgroundImage.blurBitmap!!
            return Background<Any>(bitmap, false)
        }
        return background as Background<Any>?
    }

    fun setBackground(background: Background<*>?) {
        this.background = background
        if (background != null) {
            // Picks how to display by payload type: a Filter shows its thumbnail resource, a
            // Bitmap is set directly, and a Uri is loaded with its blur flag. Any other payload is
            // only stored.
            when (val payload = background.background) {
                is Filter -> {
                    showResourceImage(payload.thumb)
                }
                is Bitmap -> {
                    setPreviewBitmap(payload)
                }
                is Uri -> {
                    loadImage(payload, background.isBlur)
                }
            }
        }
    }

    override fun isBusy(): Boolean {
        // Busy means the overlay is anything but GONE. A missing binding gives null, which is not
        // GONE, so that case also counts as busy.
        return if (binding?.run { overlay }?.visibility == View.GONE) {
            false
        } else {
            true
        }
    }

    private fun setupMenuToggle() {
        binding?.menu?.setOnMenuToggleListener(object : FloatingActionMenu.OnMenuToggleListener {
            override fun onMenuToggle(opened: Boolean) {
                // Reads isOpened instead of the opened argument to choose between the close and
                // share icons.
                binding?.menu?.menuIconView?.setImageResource(if (binding?.menu?.isOpened == true)
                    R.drawable.ic_share_close
                else
                    R.drawable.ic_share)
            }
        })
    }

    override fun setLoading(isLoading: Boolean) {
        // Shows only if the overlay is currently hidden. A repeated true does not restart the fade
        // or reassign progressView.
        if (isLoading && (binding?.run { overlay }?.visibility == View.GONE)) {
            progressView = binding?.progressView
            binding?.overlay?.visibility = View.VISIBLE
            binding?.progressLayout?.animate()?.alpha(0.7f)?.start()
            binding?.progressLayout?.isClickable = true
            progressView?.resumeAnimations()
        }

        // Hiding runs without checking the current state, so calling false twice is harmless.
        if (!isLoading) {
            binding?.overlay?.visibility = View.GONE
            binding?.progressLayout?.animate()?.alpha(0.0f)?.start()
            binding?.progressLayout?.isClickable = false
            progressView?.pauseAnimations()
        }
    }

    override fun pickBackground() {
        val photoPickerIntent = Intent()
        photoPickerIntent.action = Intent.ACTION_GET_CONTENT
        photoPickerIntent.type = "image/*"
        photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        // The request code comes from the presenter's companion, so
        // FilterPresenter.onActivityResult can recognise the picker result.
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.pick_photo)),
                (FilterPresenter.Companion as FilterPresenter.Companion).pickRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter handles the result first, including the picker request started in
        // pickBackground.
        presenter.onActivityResult(requestCode, resultCode, data);
        // super runs after the presenter, so fragments see the result second.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showImage(bitmap: Bitmap) {
        binding?.collageImage?.setImageBitmap(bitmap)
    }

    override fun setProgress(progress: Float) {
        // The float progress is truncated to an int blur radius, for example 12.9 becomes 12.
        binding?.backgroundImage?.setBlurRadius(progress.toInt())
    }

    override fun showResult(background: Background<*>) {
        setBackground(background)
    }

    fun showResourceImage(resId: Int?) {
        Glide.with(this)
                .load(resId)
                .dontAnimate()
                .centerCrop()
                .placeholder(binding?.run { backgroundImage }?.drawable)
                .into(binding?.backgroundImage)
    }

    /**
     * Blurred loads are posted to the view's queue, so setBlurBitmap runs after the view is laid
     * out. Plain loads go through Glide and keep the current drawable as a placeholder to avoid a
     * blank frame.
     */
    fun loadImage(uri: Uri, isBlur: Boolean) {
        if (isBlur) {
            binding?.backgroundImage?.post(Runnable {
                binding!!.backgroundImage.setBlurBitmap(uri)
            })
        } else {
            Glide.with(this)
                    .load(uri)
                    .dontAnimate()
                    .placeholder(binding?.run { backgroundImage }?.drawable)
                    .centerCrop()
                    .into(binding?.backgroundImage)
        }
    }

    fun setPreviewBitmap(bmp: Bitmap) {
        binding?.backgroundImage?.setImageBitmap(bmp)
    }

    override fun cropBackground(imageUri: Uri) {
        // file type 3 is the cropped background
        CropHelper.cropImage(imageUri, this@FilterActivity,
                Uri.parse(getImageFile(3L).absolutePath))
    }

    override fun shareFile(file: File, shareOption: String?) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // FileProvider.getUriForFile needs a provider declared with the authority packageName +
        // ".files", or it throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, packageName + ".files", file))
        shareIntent.type = "image/jpeg"
        // With a named option, the event is tracked and then the send intent is aimed at one app.
        // Without an option, a chooser is shown.
        if (shareOption !== null) {
            when (shareOption) {
                "instagram" -> {
                    // Hair filter types track the original image Uri, while other types track the
                    // current background.
                    if (FilterTypes.isHairType(presenter.filterType)) {
                        Analytics.track(imageUri, "instagram")
                    } else {
                        Analytics.track(getBackground()!!, "instagram")
                    }
                }
                "facebook" -> {
                    if (FilterTypes.isHairType(presenter.filterType)) {
                        Analytics.track(imageUri, "facebook")
                    } else {
                        Analytics.track(getBackground()!!, "facebook")
                    }
                }
            }
            val resInfo = packageManager.queryIntentActivities(shareIntent, 0)

            // Takes the first activity that handles the send intent and whose class name contains
            // the option text. If none matches, nothing is started and no error is shown.
            val resolveInfo = resInfo.filter { info -> info.activityInfo.name.contains(shareOption) }.firstOrNull()
            if (resolveInfo !== null) {
                shareIntent.`package` = resolveInfo.activityInfo.packageName
                startActivity(shareIntent)
            }
        } else {
            if (FilterTypes.isHairType(presenter.filterType)) {
                Analytics.track(imageUri, "custom")
            } else {

                // Unlike the named-option branches, getBackground is passed here without !!, so a
                // null background reaches Analytics.track.
                Analytics.track(getBackground(), "custom")
            }

            startActivity(Intent.createChooser(shareIntent, "Share to"))
        }
    }

    override fun showSavedMessage() {
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()

        logInfoWithClassName(this, "Register activity receiver")
        // The overlay mirrors the service's state, so a job started before a pause still shows as
        // loading.
        setLoading(ImageProcessingSerivce.isProcessing)
        (application as TeleportApp).registerImageReceiver()

        //check if result is ready when the screen was not active
        if (FilterTypes.isHairType(presenter.filterType)) {
            if (TeleportApp.getResultBitmap() != null) {
                onImageReady(TeleportApp.getResultBitmap()!!)
            } else if (TeleportApp.getPixels() != null){
                onJobFinished(0)
            }
        } else {
            if (TeleportApp.getPixels() != null) {
                onJobFinished(0)
            } else if (TeleportApp.getImageUri() != null) {
                onImageSaved(TeleportApp.getImageUri()!!)
            }
        }

        // Registered on every onResume and removed in onPause, so broadcasts reach the activity
        // only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                IntentFilter(ImageProcessingSerivce.actionResize))

        //restart processing if the service is idle and no result is ready
        if (!ImageProcessingSerivce.isProcessing && TeleportApp.getPixels() == null) {
            // The local copy lets the null check smart-cast the mutable field.
            val imageUri = imageUri
            if (imageUri != null) {
                ImageProcessingSerivce.startResize(imageUri, this)
                setLoading(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        (application as TeleportApp).unregisterImageReceiver()
        logInfoWithClassName(this, "Unregister activity receiver");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    public override fun onBackPressed() {
        // Back does not call super, so the activity is not finished here; the presenter's reset
        // decides what happens.
        presenter.reset()
    }

    override fun setCollageMode(visible: Boolean, style: Int) {
        if (visible) {
            binding?.collageImage?.setStyle(style)
        } else {
            binding?.collageImage?.hide()
        }
    }

    override fun onImageSaved(imageUri: Uri) {
        presenter.setImageUri(imageUri)
    }

    override fun onJobFinished(duration: Long) {
        if (duration > 0) {
            Analytics.logElapsed(duration)
        }
        val pixels = TeleportApp.getResultBitmap()
        if (pixels != null) {
            // The result bitmap's pixels are copied row by row with stride equal to the width. For
            // example, 100 by 200 gives 20000 ints.
            var pixelsArray = IntArray(pixels.width * pixels.height)
            pixels.getPixels(pixelsArray, 0, pixels.width, 0, 0, pixels.width, pixels.height)
            presenter.setPersonPixels(pixelsArray)
        }

        val adapter = binding?.pager?.adapter as CustomPagerAdapter

        val type = adapter.getPageId(filterPosition);
        // Hair types leave the overlay visible after this call. Other types clear it before the
        // page refresh.
        if (!FilterTypes.isHairType(presenter.filterType)) {
            setLoading(false)
        }

        // The forced refresh (true) reapplies the current page's filter to the new data.
        presenter.onPageChanged(type, true)
    }

    override fun onImageReady(bitmap: Bitmap) {
        presenter.setImage(bitmap)
        // Clearing the collage view drops its previous state before the new image is used.
        binding?.collageImage?.clear()
    }

    override fun showAd(isEnabled: Boolean) {

        if (isEnabled) {
            // While ads are enabled, the collage shows the ad placeholder and the share menu is
            // hidden.
            binding?.collageImage?.setImageResource(R.drawable.ad_image)
            binding?.menu?.visibility = View.GONE
        } else {
            binding?.menu?.visibility = View.VISIBLE
        }
    }

    override fun runWhenReady(listener: (() -> Unit)) {
        // On the first call only, the listener is handed to the hashtag dialog instead of being
        // run. The shown flag is saved before commit, so later calls run the listener directly.
        if (!prefs.isHashtagDialogShown()) {
            val fm = supportFragmentManager
            val fragment = HashtagDialog()
            fragment.setCallback(listener)
            val ft = fm.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            prefs.setHashtagDialogShown(true)
            // The dialog is added over the content view with a back stack entry, so back removes
            // it first.
            ft.add(android.R.id.content, fragment).addToBackStack(null).commit()
        } else {
            listener.invoke()
        }
    }

    override fun setFreePlacement(enabled: Boolean) {
        binding?.collageImage?.setCollageMode(enabled)
    }

}
