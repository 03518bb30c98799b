package com.garrora.teachassist.core.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wraps an AudioRecord and streams raw PCM bytes, read on an IO coroutine, to dataCallback on the
 * main dispatcher. Each byte is widened to an Int from 0 to 255. Instances come only from Builder.
 */
class EnhancedAudioRecorder private constructor(
    private val context: Context,
    private val config: AudioConfig,
    private val dataCallback: (IntArray) -> Unit,
    private val errorCallback: ((Exception) -> Unit)?,
    private val coroutineScope: CoroutineScope
) {
    /**
     * A null bufferSize means the platform minimum for these settings is used. A value below that
     * minimum is also replaced by the minimum.
     */
    data class AudioConfig(
        val sampleRate: Int = DEFAULT_SAMPLE_RATE,
        val channelConfig: Int = DEFAULT_CHANNEL_CONFIG,
        val audioFormat: Int = DEFAULT_AUDIO_FORMAT,
        val audioSource: Int = MediaRecorder.AudioSource.MIC,
        val bufferSize: Int? = null
    ) {
        companion object {
            const val DEFAULT_SAMPLE_RATE = 16000
            const val DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_DEFAULT
            const val DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        }
    }

    /**
     * startRecording moves IDLE or STOPPED to RECORDING. pauseRecording moves RECORDING to PAUSED,
     * and resumeRecording moves PAUSED back to RECORDING. stopRecording moves any state to
     * STOPPED.
     */
    enum class RecordingState { IDLE, RECORDING, PAUSED, STOPPED }

    private var audioRecord: AudioRecord? = null
    private var recordingJob: Job? = null
    /**
     * Set on each initialisation. It is used in bytes, both as the AudioRecord buffer size and as
     * the length of every read.
     */
    private var bufferSize: Int = 0
    var recordingState: RecordingState = RecordingState.IDLE
        private set

    /**
     * Public methods return this on failure and 0 on success.
     */
    private val ERROR_CODE = -1

    class Builder(private val context: Context) {

        private var config: AudioConfig = AudioConfig()
        private var dataCallback: ((IntArray) -> Unit)? = null
        private var errorCallback: ((Exception) -> Unit)? = null
        /**
         * The SupervisorJob keeps one failed child from cancelling the others. release() cancels
         * this scope, including a scope passed in through setCoroutineScope, so the recorder
         * cannot launch work afterwards.
         */
        private var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        fun setConfig(config: AudioConfig) = apply { this.config = config }
        fun setDataCallback(callback: (IntArray) -> Unit) = apply { this.dataCallback = callback }
        fun setErrorCallback(callback: (Exception) -> Unit) = apply { this.errorCallback = callback }
        fun setCoroutineScope(scope: CoroutineScope) = apply { this.coroutineScope = scope }

        /**
         * Throws IllegalArgumentException when no data callback was set. The error callback is
         * optional.
         */
        fun build(): EnhancedAudioRecorder {
            return EnhancedAudioRecorder(
                context,
                config,
                dataCallback ?: throw IllegalArgumentException("Data callback must be set"),
                errorCallback,
                coroutineScope
            )
        }
    }

    /**
     * Checks permission first, then state. A fresh AudioRecord is built on every start because
     * stopRecording discards the old one.
     */
    fun startRecording(): Int {
        if (!checkPermission()) {
            Logger.e("No permission to record audio")
            return ERROR_CODE
        }

        if (recordingState != RecordingState.IDLE && recordingState != RecordingState.STOPPED) {
            Logger.e("Cannot start recording in current state: $recordingState")
            return ERROR_CODE
        }

        try {
            val initResult = initializeAudioRecord()
            if (initResult != 0) return initResult

            audioRecord?.startRecording()
            // The state must be RECORDING before the job launches, because its read loop runs only
            // while the state is RECORDING.
            recordingState = RecordingState.RECORDING
            startRecordingJob()
            return 0
        } catch (e: Exception) {
            handleError(e)
            return ERROR_CODE
        }
    }

    fun pauseRecording() {

        if(recordingState != RecordingState.RECORDING){
            Logger.e("Cannot pause recording in current state: $recordingState")
            return
        }
        // The state changes before the cancel so the loop stops at its next check. The AudioRecord
        // is stopped but not released, so resume can restart the same instance.
        recordingState = RecordingState.PAUSED
        recordingJob?.cancel()
        audioRecord?.stop()
    }

    fun resumeRecording(): Int {
        if (recordingState != RecordingState.PAUSED) {
            Logger.e("Cannot resume recording in current state: $recordingState")
            return ERROR_CODE
        }

        try {
            audioRecord?.startRecording()
            recordingState = RecordingState.RECORDING
            startRecordingJob()
            return 0
        } catch (e: Exception) {
            handleError(e)
            return ERROR_CODE
        }
    }

    fun stopRecording() {
        // Stopping from IDLE or PAUSED still moves to STOPPED, which lets startRecording run
        // again.
        if (recordingState == RecordingState.STOPPED) return

        recordingState = RecordingState.STOPPED
        recordingJob?.cancel()

        try {
            audioRecord?.apply {
                stop()
                release()
            }
        } finally {
            // This runs even if stop() or release() throws, so the next start always builds a new
            // AudioRecord.
            audioRecord = null
            recordingJob = null
        }
    }

    fun smartStartRecording(): Int {
        return when (recordingState) {
            RecordingState.IDLE, RecordingState.STOPPED -> startRecording()
            RecordingState.PAUSED -> resumeRecording()
            RecordingState.RECORDING -> {
                Logger.e("Cannot start recording: already recording")
                ERROR_CODE
            }
        }
    }

    private fun initializeAudioRecord(): Int {
        val minBufSize = AudioRecord.getMinBufferSize(
            config.sampleRate,
            config.channelConfig,
            config.audioFormat
        )

        // getMinBufferSize returns these negative codes for settings the device does not support.
        if (minBufSize == AudioRecord.ERROR || minBufSize == AudioRecord.ERROR_BAD_VALUE) {
            Logger.d("Error getting min buffer size")
            return ERROR_CODE
        }

        // A configured buffer size is only used when it is not below the minimum.
        bufferSize = config.bufferSize?.takeIf { it >= minBufSize } ?: minBufSize

        // For example, a minimum of 1280 bytes with a configured 4096 gives 4096, while a
        // configured 640 gives 1280.
        audioRecord = AudioRecord(
            config.audioSource,
            config.sampleRate,
            config.channelConfig,
            config.audioFormat,
            bufferSize
        )

        // A bad setup can leave the object uninitialised instead of throwing. It is released here
        // so its native resources are freed.
        if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
            Logger.d("AudioRecord initialization failed")
            audioRecord?.release()
            audioRecord = null
            return ERROR_CODE
        }

        return 0
    }

    private fun startRecordingJob() {
        recordingJob = coroutineScope.launch(Dispatchers.IO) {
            val buffer = ByteArray(bufferSize)
            Logger.d("Start recording" + recordingState)
            try {
                // Pause and stop end the loop through the state, and cancellation ends it through
                // isActive.
                while (recordingState == RecordingState.RECORDING && isActive) {
                    val bytesRead = audioRecord?.read(buffer, 0, bufferSize) ?: 0

                    if (bytesRead > 0) {
                        // Trimming to bytesRead keeps a short read from sending stale bytes from
                        // an earlier read. For example, 320 bytes read into a 1280-byte buffer
                        // gives 320 values.
                        val processedData = convertToUnsignedByteArray(buffer.copyOf(bytesRead))

                        // The reader waits here until the callback returns.
                        withContext(Dispatchers.Main) {
                            dataCallback(processedData)
                        }
                    } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                        throw IllegalStateException("Error reading audio data")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                    handleError(e)
            }
        }
    }

    /**
     * The error callback is posted to Main, so it runs after stopRecording below has already set
     * STOPPED and cleared the AudioRecord.
     */
    private fun handleError(e: Exception) {
        Logger.e("Audio recording error: ${e.message}")
        coroutineScope.launch(Dispatchers.Main) {
            errorCallback?.invoke(e)
        }
        stopRecording()
    }

    fun release() {
        stopRecording()
        coroutineScope.cancel()
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Signed bytes map to 0 to 255: -1 becomes 255 and -128 becomes 128. With 16-bit encoding,
     * each sample fills two consecutive entries.
     */
    private fun convertToUnsignedByteArray(byteArray: ByteArray): IntArray {
        return byteArray.map { byte -> byte.toInt() and 0xFF }.toIntArray()
    }
}
