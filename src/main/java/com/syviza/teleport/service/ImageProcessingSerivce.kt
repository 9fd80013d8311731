/*
 * Runs image jobs in a started Android service, chosen by a job-type extra: segmentation of an
 * image URI, hair or skin recoloring, and a hair collage. Companion start functions build the
 * intents, and onStartCommand disposes the previous RxJava chain before it dispatches to one job
 * method. Recolor jobs reuse the pixel buffer kept in TeleportApp and call segmentBitmap first
 * only when that buffer is missing. Results go out as local broadcasts on the resize action, and
 * each job calls stopSelf whether it succeeds or fails.
 */
package com.syviza.teleport.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.IBinder
import android.os.Parcelable
import android.os.SystemClock
import android.support.v4.content.LocalBroadcastManager
import com.syviza.teleport.TeleportApp
import com.syviza.teleport.filters.Filter
import com.syviza.teleport.renderscript.RecolorPipeline
import com.syviza.teleport.util.image.ImageSaver
import com.syviza.teleport.util.misc.LogKt.createLogger
import com.syviza.teleport.util.misc.LogKt.logException
import com.syviza.teleport.util.misc.LogKt.logToCrashlytics
import com.syviza.teleport.util.segmentation.Segmenter
import dagger.android.AndroidInjection
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ImageProcessingSerivce : Service(){

    @Inject lateinit var rsManager: RecolorPipeline
    @Inject lateinit var segmenter: Segmenter

    /**
     * Chain of the job in progress. Disposing it in onStartCommand cancels that job, so its
     * callbacks, including stopSelf, no longer run once a new intent arrives.
     */
    private var disposable: Disposable? = null

    override fun onCreate() {
        // Fills the lateinit rsManager and segmenter fields. onCreate runs before any
        // onStartCommand, so every job sees them set.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    /**
     * The service is only started with startService; returning null tells the system that clients
     * cannot bind.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        disposable?.dispose()
        // A START_STICKY restart can deliver a null intent, and then no job starts.
        if (intent != null) {
            val action = intent.getStringExtra(extraJobType)

            logToCrashlytics(this, "Job type $action started")
            // A missing or unknown job type matches no branch, so no job starts and the service
            // stays started.
            if(action == extraSegmentation) {
                // startResize always puts this extra, even as null, so a null URI passes the
                // hasExtra check and reaches the stopSelf branch below.
                val uri = if(intent.hasExtra(extraUri)) {
                    intent.getParcelableExtra<Uri>(extraUri)
                } else {
                    null
                }
                if(uri != null) {
                    // Cleared again when the result is broadcast or the job fails.
                    isProcessing = true
                    runSegmentation(uri)
                } else {
                    stopSelf()
                }
            } else if(action == extraHairColor) {
                val meanHair = intent.getFloatArrayExtra(extraFilterMean)
                val stdHair = intent.getFloatArrayExtra(extraFilterStd)

                // The non-null cast throws if the temp-file extra is missing, before any chain is
                // built.
                val tempUri = intent.getParcelableExtra<Parcelable>(extraTempFile) as Uri
                processHairColor(meanHair, stdHair, tempUri)
            } else if(action == extraHairColorCollage) {
                val meanHair = intent.getFloatArrayExtra(extraFilterMean)
                val stdHair = intent.getFloatArrayExtra(extraFilterStd)
                // For a collage, the mean array holds every filter's values plus one 0f each; for
                // example, two filters of three values give a size of 8.
                logToCrashlytics(this, "MEAN SIZE ${meanHair.size}")
                val tempUri = intent.getParcelableExtra<Parcelable>(extraTempFile) as Uri
                processHairCollage(meanHair, stdHair, tempUri)
            } else if(action == extraSkinColor) {
                // These hold the skin filter's mean and std, as put by startSkinColor.
                val meanHair = intent.getFloatArrayExtra(extraFilterMean)
                val stdHair = intent.getFloatArrayExtra(extraFilterStd)
                val tempUri = intent.getParcelableExtra<Parcelable>(extraTempFile) as Uri
                processSkinColor(meanHair, stdHair, tempUri)
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, possibly with a null intent.
        return Service.START_STICKY
    }

    private fun processSkinColor(meanHair: FloatArray, stdHair: FloatArray, tempUri: Uri) {
        val logger = createLogger(this)
        TeleportApp.setPreviewBitmap(null)
        // There is no subscribeOn, so the map steps run on the thread that emits. For cached
        // pixels that is the main thread calling onStartCommand; observeOn moves only the result
        // callbacks to an io thread.
        disposable = (
                if(TeleportApp.getPixels() == null) {
                    segmentBitmap(tempUri).map(PersonMaskMapper)
                } else Single.just(TeleportApp.getPixels())
                )
                .map { rsManager.changeSkinColor(meanHair, stdHair) }
                .observeOn (Schedulers.io())
                .subscribe ({
                    logger.recordStep("Image processed")
                    logger.printSummary()
                    broadcastBitmap(it!!)
                    stopSelf()
                }, {
                    logException(this, "Something went wrong while processing haircolor", it)
                    stopSelf()
                })
    }

    /**
     * Mirror of processSkinColor, but calls changeHairColor and maps with HairMaskMapper.
     */
    private fun processHairColor(meanHair: FloatArray, stdHair: FloatArray, tempUri: Uri) {
        val logger = createLogger(this)
        TeleportApp.setPreviewBitmap(null)
        disposable = (
            if(TeleportApp.getPixels() == null) {
                // HairMaskMapper passes on the second mask array of the segmentation pair.
                segmentBitmap(tempUri).map(HairMaskMapper)
            } else Single.just(TeleportApp.getPixels())
                )
                .map { rsManager.changeHairColor(meanHair, stdHair) }
                .observeOn (Schedulers.io())
                .subscribe ({
                    logger.recordStep("Image processed")
                    logger.printSummary()
                    broadcastBitmap(it!!)
                    stopSelf()
                }, {
                    logException(this, "Something went wrong while processing haircolor", it)
                    stopSelf()
                })
    }

    /**
     * Expects filter arrays built by startHairCollage, with a trailing 0f after each filter.
     */
    private fun processHairCollage(filterMean: FloatArray, filterStd: FloatArray, tempUri: Uri) {
        TeleportApp.setPreviewBitmap(null)
        disposable = (
                if(TeleportApp.getPixels() == null) {
                    // As in processSkinColor, segmentation runs first only when no pixel buffer is
                    // cached.
                    segmentBitmap(tempUri).map(CollageMaskMapper)
                } else Single.just(TeleportApp.getPixels())
                )
                .map {
                    rsManager.makeHairCollage(filterMean, filterStd)
                }
                .observeOn (Schedulers.io())
                .subscribe ({
                    logToCrashlytics(this, "Hair collage finished")
                    broadcastBitmap(it)
                    stopSelf()
                }, {
                    logException(this, "Something went wrong while processing haircolor", it)
                    stopSelf()
                })
    }

    /**
     * Times segmentation from just before subscribing until success and broadcasts the elapsed
     * milliseconds; unlike the recolor jobs, it sends no bitmap.
     */
    private fun runSegmentation(uri: Uri) {
        val logger = createLogger(this)
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the measured time.
        val startTime = SystemClock.elapsedRealtime()
        disposable =  segmentBitmap(uri)
                .observeOn(Schedulers.io())
                .subscribe ({
                    logger.recordStep("Segmentation finished ")
                    broadcastElapsed(SystemClock.elapsedRealtime() - startTime)
                    stopSelf()
                    logger.printSummary()
                }, {
                    logException(this, "Error while processing image", it)
                    // A failure sends no broadcast, so the flag set in onStartCommand is cleared
                    // here instead.
                    isProcessing = false
                    stopSelf()
                })
    }

    /**
     * Builds a lazy Single that loads the image, sizes it for the segmenter, caches a pixel buffer
     * in TeleportApp, segments the pixels and hands the masks to RecolorPipeline. It emits the
     * segmenter's pair of mask arrays and bitmap.
     */
    private fun segmentBitmap(uri: Uri): Single<Pair<Array<ByteArray>, Bitmap>> {
        logToCrashlytics(this, "Segmentation bitmap ${uri.path}")
        // The URI is wrapped in Single.just and the work happens in flatMap, which defers the
        // broadcast and the load until subscription; calling this method alone only logs.
        return Single.just(uri)
                .flatMap {
                    // Listeners are told the URI before loading starts.
                    broadcastUri(it)
                    logToCrashlytics(this, "Segmentation bitmap2 ${uri.path}")
                    ImageSaver.defaultProcessor.loadImageAsync(applicationContext, uri, contentResolver, Segmenter.getInputWidth(), Segmenter.getInputHeight())
                }
                .map {
                    logToCrashlytics(this, "Segmentation bitmap ")
                    var bitmap = it
                    // The loader is asked for the input size, but its result is center-cropped to
                    // that size whenever either dimension differs.
                    if(it.width != Segmenter.getInputWidth() || it.height != Segmenter.getInputHeight()) {
                        bitmap = ImageSaver.defaultProcessor.centerCrop(it, Segmenter.getInputWidth(), Segmenter.getInputHeight())
                    }
                    return@map bitmap
                }
                .map {
                    logToCrashlytics(this, "Segmentation processing")
                    // Full-frame packed ARGB pixels, row by row, for the segmenter.
                    val pixels = IntArray(it.width * it.height)
                    it.getPixels(pixels, 0, it.width, 0, 0, it.width, it.height)

                    // Replaces TeleportApp's buffer with a fresh array of input size. From here
                    // on, recolor jobs find it non-null and skip segmentation.
                    TeleportApp.setPixels(IntArray(Segmenter.getInputWidth() * Segmenter.getInputHeight()))
                    // copies an outputWidth x outputHeight region starting at row 40
                    it.getPixels(TeleportApp.getPixels(), 0, Segmenter.getOutputWidth(), 0, 40, Segmenter.getOutputWidth(), Segmenter.getOutputHeight())

                    // Only the first outputWidth × outputHeight entries of the buffer are read to
                    // build this bitmap for RecolorPipeline.
                    rsManager.processImage(Bitmap.createBitmap(TeleportApp.getPixels(), Segmenter.getOutputWidth(), Segmenter.getOutputHeight(), Bitmap.Config.ARGB_8888))
                    logToCrashlytics(this, "RS Segmentation processing")
                    // The segmenter's pair becomes the next step's input: an array of masks and a
                    // bitmap.
                    segmenter.segment(pixels)
                }
                .map {
                    logToCrashlytics(this, "Segmentation done")
                    (application as TeleportApp).onImageReady(it.second)
                    // Mask index 0 goes to hair processing and index 1 to skin; the pair is then
                    // passed downstream unchanged to the mappers or subscriber.
                    rsManager.processHairMask(it.first[0])
                    rsManager.processSkinMask(it.first[1])
                    return@map it
                }


    }

    /**
     * Announces the URI being segmented, tagged with the segmentation job type.
     */
    private fun broadcastUri(resultUri: Uri) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intent = Intent(actionResize)
        intent.putExtra(extraTempFile, resultUri)
        intent.putExtra(extraJobType, extraSegmentation)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Sends runSegmentation's result as elapsed milliseconds under extraExecTime, and clears
     * isProcessing before sending.
     */
    private fun broadcastElapsed(value: Long) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intent = Intent(actionResize)
        intent.putExtra(extraExecTime, value)
        intent.putExtra(extraJobType, extraSegmentation)
        isProcessing = false
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Every recolor job reports through here tagged with the hair color job type, skin and collage
     * included; isProcessing is cleared before sending.
     */
    private fun broadcastBitmap(dstBmp: Bitmap) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val intent = Intent(actionResize)
        intent.putExtra(extraDstBmp, dstBmp)
        intent.putExtra(extraJobType, extraHairColor)
        isProcessing = false
        localBroadcastManager.sendBroadcast(intent)
    }

    companion object {

        /**
         * Process-wide flag. It is set only when a segmentation job starts and is cleared by
         * broadcastElapsed, broadcastBitmap or a segmentation error.
         */
        var isProcessing = false
        /**
         * Action shared by every broadcast the service sends, whatever the job type.
         */
        var actionResize = "teleport.resize"
        var extraUri = "uri"
        var extraDstBmp = "dstBmp"
        var extraTempFile = "tempFile"
        var extraExecTime = "execTime"
        /**
         * Key for the job type, whose value is one of the four strings below in both start intents
         * and result broadcasts.
         */
        var extraJobType = "jobType"
        var extraSegmentation = "segmentation"
        var extraHairColor = "haircolor"
        var extraSkinColor = "skincolor"
        var extraHairColorCollage = "haircolorcollage"
        var extraFilterMean = "filter_mean"
        var extraFilterStd = "filter_std"
        private val extraFilterType = "filter_type"
        private val extraFilterTypes = "filter_typeS"


        /**
         * Sends the skin color job type, which the service routes to processSkinColor.
         */
        fun startSkinColor(filter: Filter, tempFile: Uri, context: Context) {
            val action = Intent(context, ImageProcessingSerivce::class.java)
            action.putExtra(extraTempFile, tempFile)
            action.putExtra(extraFilterMean, filter.mean)
            action.putExtra(extraFilterStd, filter.std)
            action.putExtra(extraJobType, extraSkinColor)
            context.startService(action)
        }

        fun startHairCollage(filters: List<Filter>, tempFile: Uri, context: Context) {
            val action = Intent(context, ImageProcessingSerivce::class.java)
            action.putExtra(extraTempFile, tempFile)
            // each filter's values are followed by a trailing 0f
            action.putExtra(extraFilterMean, filters.flatMap { (it.mean + 0f).toList() }.toFloatArray())
            action.putExtra(extraFilterStd, filters.flatMap { (it.std + 0f).toList() }.toFloatArray())
            action.putExtra(extraJobType, extraHairColorCollage)
            context.startService(action)
        }

        /**
         * Builds the same intent as startSkinColor, but with the hair color job type, which routes
         * it to processHairColor.
         */
        fun startHairColor(filter: Filter, tempFile: Uri, context: Context) {
            val action = Intent(context, ImageProcessingSerivce::class.java)
            action.putExtra(extraTempFile, tempFile)
            action.putExtra(extraFilterMean, filter.mean)
            action.putExtra(extraFilterStd, filter.std)
            action.putExtra(extraJobType, extraHairColor)
            context.startService(action)
        }

        /**
         * A null uri is put as an extra, and the service then only logs and stops.
         */
        fun startResize(outputUri: Uri?, context: Context) {
            val action = Intent(context, ImageProcessingSerivce::class.java)
            action.putExtra(extraUri, outputUri)
            action.putExtra(extraJobType, extraSegmentation)
            context.startService(action)
        }
    }
}
