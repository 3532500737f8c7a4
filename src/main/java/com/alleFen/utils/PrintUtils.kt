/*
 * Sends receipt text and images to whichever printer the device has. The image methods load a URL
 * through Glide and shrink the bitmap to about 300px wide inside the load callback. They then pass
 * it to an EscposPrinter, the AidlUtil singleton or a supplied AidlUtils, so printing happens
 * after the caller has already returned. Text goes either through AidlUtils or straight to a
 * Printer output stream. getPrintCode maps the device model to a printer code and stores paper and
 * image settings in the "users" preferences through savePrintParam, which clearPrintParam
 * reverses.
 */
package com.alleFen.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.RemoteException
import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.posin.device.Printer
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.activity.WebMainActivity
import com.garretor.shopassistant.center.util.AidlUtil
import com.garretor.shopassistant.center.util.AidlUtils
import com.garretor.shopassistant.center.util.EscposPrinter
import com.garretor.shopassistant.center.util.Utils

/**
 * Holds no state; every member sits in the companion object and is called statically.
 */
class PrintUtils {
    companion object {
        /**
         * Returns at once; the shrinking and printing run later, when Glide delivers the bitmap.
         */
        fun printerImage(context: Context, url: String) {
            Glide.with(context).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>) {
                    // A null bitmap throws out of the Glide callback, so nothing is printed.
                    if (bitmap == null) {
                        throw NullPointerException()
                    }
                    // Stays null until the first scaling pass; later passes rescale the previous
                    // result, not the original.
                    var cropBitmap: Bitmap? = null
                    //需要裁剪的宽度
                    val width = 300.toFloat()

                    var bmpWidth = bitmap.width
                    var bmpHeight = bitmap.height

                    // The loop repeatedly scales toward a 300px target width and stops once the
                    // bitmap is within 5px of it, which allows for a width a pixel or two off
                    // after rounding. For example, a 600px-wide image gets scale 0.5 and ends at
                    // 300 x (height/2) after one pass. An image already no wider than 305px skips
                    // the loop and leaves cropBitmap null, so the original is printed.
                    while (width < bmpWidth - 5) {
                        //请注意此处强制转double，否则 结果不精确，总为0，或者为1
                        val scale = Utils.divide(width.toDouble(), bmpWidth.toDouble()).toDouble()
                        val matrix = Matrix()
                        // Uniform scaling keeps the aspect ratio: a 900x1200 image gets scale
                        // 300/900 and becomes 300x400.
                        matrix.setScale(scale.toFloat(), scale.toFloat())
                        // The first pass reads from the original; later passes read from the last
                        // scaled copy.
                        if (cropBitmap != null) {
                            cropBitmap = Bitmap.createBitmap(
                                cropBitmap,
                                0,
                                0,
                                bmpWidth,
                                bmpHeight,
                                matrix,
                                true
                            )
                        } else {
                            cropBitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bmpWidth,
                                bmpHeight,
                                matrix,
                                true
                            )
                        }
                        // The loop test uses the real size of the new bitmap rather than the
                        // computed one.
                        bmpWidth = cropBitmap!!.width
                        bmpHeight = cropBitmap.height
                    }

                    // Declared outside the try so that finally can close the printer even when
                    // init or printing throws.
                    var escposPrinter: EscposPrinter? = null

                    try {
                        escposPrinter = EscposPrinter()

                        // Initilization escpos command set
                        escposPrinter.init()

                        //全部居中打印
                        escposPrinter.selectAlignment(EscposPrinter.ALIGNMENT.CENTER)
                        // Falls back to the original bitmap when the image was already narrow
                        // enough to skip scaling.
                        escposPrinter.printImage(cropBitmap ?: bitmap)
                        // Feeds six lines, then cuts the paper.
                        escposPrinter.feedLine(6)
                        escposPrinter.cutPaper()
                    } catch (e: Throwable) {
                        // Any failure, including one in init, is only logged, and the caller gets
                        // no signal.
                        e.printStackTrace()

                    } finally {

                        if (escposPrinter != null) {
                            escposPrinter.close()
                        }
                    }
                }
            })


        }

        /**
         * Forwards the text to AidlUtils.printer; a RemoteException is logged and swallowed, and
         * other exceptions propagate.
         */
        fun printerN910(content: String, isShowImg: Boolean, aidlUtils: AidlUtils) {
            try {
                aidlUtils.printer(content, isShowImg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        /**
         * Has the same body as printerN910 under a separate device-named entry point.
         */
        fun printer6580(content: String, isShowImg: Boolean, aidlUtils: AidlUtils) {
            try {
                aidlUtils.printer(content, isShowImg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }


        /**
         * Uses the same load-and-shrink steps as printerImage but prints through the AidlUtil
         * singleton. When DYApp does not report isAidl, the loaded bitmap is dropped without
         * printing.
         */
        fun printerImageVN(context: Context, url: String) {
            Glide.with(context).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>) {
                    if (bitmap == null) {
                        throw NullPointerException()
                    }
                    var cropBitmap: Bitmap? = null
                    //需要裁剪的宽度
                    val width = 300.toFloat()

                    var bmpWidth = bitmap.width
                    var bmpHeight = bitmap.height

                    // Uses the same stop rule as printerImage: the loop keeps scaling while the
                    // image is wider than 305px.
                    while (width < bmpWidth - 5) {
                        //请注意此处强制转double，否则 结果不精确，总为0，或者为1
                        val scale = Utils.divide(width.toDouble(), bmpWidth.toDouble()).toDouble()
                        val matrix = Matrix()
                        matrix.setScale(scale.toFloat(), scale.toFloat())
                        if (cropBitmap != null) {
                            cropBitmap = Bitmap.createBitmap(
                                cropBitmap,
                                0,
                                0,
                                bmpWidth,
                                bmpHeight,
                                matrix,
                                true
                            )
                        } else {
                            cropBitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bmpWidth,
                                bmpHeight,
                                matrix,
                                true
                            )
                        }
                        bmpWidth = cropBitmap!!.width
                        bmpHeight = cropBitmap.height
                    }
                    if (DYApp.getInstance().isAidl) {
                        if (cropBitmap == null) {
                            AidlUtil.getInstance().printBitmap(bitmap)
                        } else {
                            AidlUtil.getInstance().printBitmap(cropBitmap)
                        }
                        // Four lines of feed follow the image, and no cut is issued here.
                        AidlUtil.getInstance().printLines(4)
                    }
                }
            })


        }

        /**
         * Loads and shrinks the image as above, then hands it to the supplied AidlUtils with no
         * feed, no cut and no exception handling of its own.
         */
        fun printerImageN910(context: Context, url: String, aidlUtils: AidlUtils) {
            Glide.with(context).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>) {
                    if (bitmap == null) {
                        throw NullPointerException()
                    }
                    var cropBitmap: Bitmap? = null
                    //需要裁剪的宽度
                    val width = 300.toFloat()

                    var bmpWidth = bitmap.width
                    var bmpHeight = bitmap.height

                    while (width < bmpWidth - 5) {
                        //请注意此处强制转double，否则 结果不精确，总为0，或者为1
                        val scale = Utils.divide(width.toDouble(), bmpWidth.toDouble()).toDouble()
                        val matrix = Matrix()
                        matrix.setScale(scale.toFloat(), scale.toFloat())
                        if (cropBitmap != null) {
                            cropBitmap = Bitmap.createBitmap(
                                cropBitmap,
                                0,
                                0,
                                bmpWidth,
                                bmpHeight,
                                matrix,
                                true
                            )
                        } else {
                            cropBitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bmpWidth,
                                bmpHeight,
                                matrix,
                                true
                            )
                        }
                        bmpWidth = cropBitmap!!.width
                        bmpHeight = cropBitmap.height
                    }
                    // Prints the original bitmap when no scaling pass ran.
                    aidlUtils.printerImg(cropBitmap ?: bitmap)

                }
            })
        }

        /**
         * Writes prebuilt pages straight to the Printer stream and reports problems through toasts
         * rather than return values.
         */
        fun printer(content: String, isShowImg: Boolean) {
            var printer: Printer? = null
            // The pages are built before the try, so an exception here skips the error toast and
            // the close.
            val pages = WebMainActivity.getSamplePage(content, isShowImg)
            try {
                printer = Printer.newInstance()
                // Checks readiness before writing anything; a printer that is not ready gets a
                // toast and no data.
                if (!printer!!.ready()) {
                    ToastUtils.showLong("错误：打印机未准备就绪!")
                } else {
                    for (page in pages) {
                        // Writes the pages in the order getSamplePage returned them.
                        printer!!.outputStream.write(page)
                    }
                    // Checks readiness again after writing, so a printer that stops during the job
                    // still raises the toast.
                    if (!printer!!.ready()) {
                        ToastUtils.showLong("错误：打印机未准备就绪!")
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                // Any other failure is logged and shown to the user with its message.
                ToastUtils.showLong("错误 : " + t.message, 0)
            } finally {
                // Closes the printer on every path once newInstance has succeeded.
                printer?.close()
            }
        }

        /**
         * Returns "" when the model is unknown or unmatched. Every match also saves its
         * parameters.
         */
        fun getPrintCode(): String? {
            if (TextUtils.isEmpty(DYApp.phoneModel)) {
                // Falls back to the model stored earlier in preferences when the in-memory value
                // is empty.
                DYApp.phoneModel = SPUtils.getInstance("users").getString("phone_model")
            }
            if (TextUtils.isEmpty(DYApp.phoneModel)) {
                return ""
            }
            // Checks run in order, and the first match wins. M11 must equal the model exactly,
            // while most later checks are substring tests.
            if (DYApp.phoneModel == "M11") {
                savePrintParam("600001", "80mm", "1")
                return "600001"
            }
            // For SUNMI devices, V1, V2 and P1 all map to the same 58mm code.
            if (DYApp.name == "SUNMI") {
                if (DYApp.phoneModel.contains("V1")) {
                    savePrintParam("600002", "58mm", "1")
                    return "600002"
                } else if (DYApp.phoneModel.contains("V2")) {
                    savePrintParam("600002", "58mm", "1")
                    return "600002"
                } else if (DYApp.phoneModel.contains("P1")) {
                    savePrintParam("600002", "58mm", "1")
                    return "600002"
                }
            }
            // Example: a SUNMI model "T1mini" contains none of V1, V2 or P1, so it falls through
            // to this check and returns 600008.
            if (DYApp.phoneModel.contains("T1mini")) {
                savePrintParam("600008", "58mm", "1")
                return "600008"
            }
            if (DYApp.phoneModel.contains("6580")) {
                savePrintParam("600009", "58mm", "1")
                return "600009"
            }

            // N910 needs an exact match, unlike the substring checks before it.
            if (DYApp.phoneModel == "N910") {
                savePrintParam("600003", "58mm", "1")
                return "600003"
            }
            // An unmatched model leaves any previously stored parameters unchanged.
            return ""
        }

        /**
         * Overwrites all four bluetooth keys together, so the stored code, device id, paper and
         * image flag always come from one call.
         */
        fun savePrintParam(mcode: String, paper: String, isSupportImage: String) {
            val sp = SPUtils.getInstance("users")
            sp.put("bluetooth_mcode", mcode)
            // Stores the device id alongside the code under the same prefix.
            sp.put("bluetooth_code", DYApp.deviceUuid)
            sp.put("bluetooth_paper", paper)
            // Only the exact string "0" maps to "否"; any other value, including "", stores "是".
            if (isSupportImage == "0") {
                sp.put("bluetooth_support_image", "否")
            } else {
                sp.put("bluetooth_support_image", "是")
            }
        }

        /**
         * Removes the same four keys that savePrintParam writes, so getPrintCode or a new save
         * starts from a clean state.
         */
        fun clearPrintParam() {
            val sp = SPUtils.getInstance("users")
            sp.remove("bluetooth_mcode")
            sp.remove("bluetooth_code")
            sp.remove("bluetooth_paper")
            sp.remove("bluetooth_support_image")
        }
    }
}
