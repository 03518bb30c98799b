/*
 * Collects file data sent in chunks and, when a chunk marked as the end arrives, strips any PDF
 * data-URI prefix from each chunk, joins them, Base64-decodes the result into a file in the app's
 * external files directory, then shares it and syncs it to the gallery. Tasks whose data starts
 * with "http" skip the buffer and are downloaded and shared at once. The tasks list is the only
 * shared state and is cleared after each assembly attempt.
 */
package com.garrora.teachassist.core.utils

import android.content.Context
import android.util.Base64
import android.widget.Toast

import com.garrora.teachassist.core.bean.FileTask

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class FileTaskManager {

    private val TAG = "PrintTaskManager"
    // Base64 chunks collected until the task marked as the end arrives
    private var tasks:MutableList<FileTask> = mutableListOf()

    fun sendTask(context: Context, task: FileTask) {

        // For chunked data only the end chunk's name and type reach handleTask, so earlier chunks'
        // names are ignored.
        val fileName = "${task.fileName}.${task.fileType}"

        // URL tasks are never added to tasks, so they do not disturb a chunk sequence in progress.
        if (task.data.startsWith("http")) {
            runBlocking {
                launch {
                    val file = FileDownloader.downloadToExternalFiles(context, task.data, fileName)
                    if (file != null)
                    {
                        ShareUtils.systemShareFile(context, file, task.fileType)
                        MediaSyncHelper.syncFileToGallery(context, file)
                    }
                    else
                    {
                        Toast.makeText(context, "文件下载失败，请重试", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            return
        }
        // Chunks are joined in list order, so they must be sent in order.
        tasks.add(task)
        Logger.d(TAG, "send task")
        if (task.isEnd)
        {
            handleTask(context, fileName, task.fileType)
        }
    }

    /**
     * runBlocking makes the caller wait until the launched coroutine, including the IO decode and
     * write, has finished.
     */
    private fun handleTask(context: Context, fileName: String, fileType: String) {
        runBlocking {
            launch {
                val data = mutableListOf<String>()
                for (task in tasks) {
                    var t = task.data
                    // replace removes every occurrence of the prefix, not only a leading one.
                    if (t.startsWith("data:application/pdf;base64,")) {
                        t = t.replace("data:application/pdf;base64,", "")
                    }
                    data.add(t)
                }
                // For example, two chunks that are both empty after stripping end here; clearing
                // lets the next sequence start fresh.
                if (data.all { it.isEmpty() }) {
                    Logger.i(TAG, "数据为空")
                    Toast.makeText(context, "无效数据，请重试", Toast.LENGTH_SHORT).show()
                    tasks.clear()
                    return@launch
                }
                val file = generatePdfFromBase64(context, data, fileName)
                if (file != null) {
                    ShareUtils.systemShareFile(context, file, fileType)
                    MediaSyncHelper.syncFileToGallery(context, file)
                }
                else
                {
                    Toast.makeText(context, "PDF生成失败，请重试", Toast.LENGTH_SHORT).show()
                }

                // Reached after both success and failure, so a failed file never leaks chunks into
                // the next one.
                tasks.clear()
            }
        }
    }

    /**
     * Returns null when the directory is unavailable or on any exception, such as invalid Base64
     * or a rejected path.
     */
    private suspend fun generatePdfFromBase64(context: Context, base64List: List<String>, fileName:String):File? {
        return try {
            withContext(Dispatchers.IO){
                val cacheDir = context.getExternalFilesDir(null)
                if (cacheDir == null) {
                    Logger.e(TAG, "无法获取外部存储目录")
                    null
                } else {
                val combinedBase64 = base64List.joinToString("").trim()
                Logger.d(TAG, "拼接完成，总长度: ${combinedBase64.length}")
                val pdfBytes = Base64.decode(combinedBase64, Base64.DEFAULT)
                Logger.d(TAG, "解码完成，PDF字节数: ${pdfBytes.size}")
                val pdfFile = File(cacheDir, fileName)
                // For example, a name like "../x.pdf" resolves outside the directory and throws,
                // and the catch below turns that into null.
                if (!isInsideDir(cacheDir, pdfFile)) {
                    throw IllegalArgumentException("文件路径无效: $fileName")
                }
                // An existing file with the same name is overwritten.
                FileOutputStream(pdfFile).use { fos ->
                    fos.write(pdfBytes)
                    fos.flush()
                }
                    Logger.d(TAG, "PDF文件生成成功: ${pdfFile.absolutePath}")
                   pdfFile
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            Logger.e(TAG, "生成PDF文件失败")
            null
        }
    }

    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        // Appending the separator keeps a sibling such as "files2" from matching "files"; the
        // directory itself also fails.
        return filePath.startsWith(basePath + File.separator)
    }




}
