/*
 * Provides a base activity that builds its screen from a subclass-supplied ViewBinding inflater
 * and can fetch an optional ViewModel. onCreate runs in a fixed order: status bar, binding and
 * content view, ViewModel, initData, then observerLiveData. It also offers a loading dialog that
 * is created once and reused, and a click throttle that forwards accepted clicks to
 * onNoDoubleClick.
 */
package com.garrora.teachassist.core.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.garrora.teachassist.core.dialog.LoadingDialog
import com.garrora.teachassist.core.utils.DeviceUtils

/**
 * Minimum gap in milliseconds between two clicks that onClick will forward.
 */
const val MIN_CLICK_DELAY_TIME = 800

abstract class BaseVMActivity<VB : ViewBinding, VM : ViewModel> : AppCompatActivity(),
    View.OnClickListener {
    /**
     * Stays null when getViewModelClass returns null, so subclasses reach it through safe calls.
     */
    protected var viewModel: VM? = null

    protected var lastClickTime: Long = 0

    /** ViewBinding 实例，用于绑定布局文件 */
    protected lateinit var binding: VB

    private var loadingDialog: LoadingDialog? = null

    /** 初始化 ViewModel 的类型 */
    abstract fun getViewModelClass(): Class<VM>?

    /** 初始化 ViewBinding 的方法 */
    abstract val bindingInflater: (LayoutInflater) -> VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView, so the status bar styling is in place when the layout is
        // attached.
        setStatusBar()
        // 初始化 ViewBinding
        binding = bindingInflater.invoke(layoutInflater)
        setContentView(binding.getRoot())

        val viewModelClass: Class<VM>? = getViewModelClass()
        if (viewModelClass != null) {
            // ViewModelProvider(this) scopes the instance to this activity, so it survives
            // configuration changes.
            this.viewModel = ViewModelProvider(this).get(viewModelClass)
        }

        // initData runs before observers are attached, so subclasses can start loading there and
        // still receive the result.
        initData(savedInstanceState)

        observerLiveData()
    }

    /** 初始化数据的方法 */
    abstract fun initData(savedInstanceState: Bundle?)

    /** 观察 LiveData 的方法，可在子类中重写 */
    open fun observerLiveData() {
    }

    open fun showLoading() {
        // The dialog is built on first use and reused after that.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this).also { it.createDialog() }
        }
        loadingDialog?.show()
    }

    open fun hideLoading() {
        loadingDialog?.dismiss()
    }

    /** 点击事件处理的方法，可在子类中重写 */
    open fun onNoDoubleClick(v: View?) {
    }

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Example: with the last click at 1000 ms, a click at 1500 ms (gap 500) is ignored and one
        // at 1900 ms (gap 900) is handled. A negative gap means the clock moved back, and that
        // click is accepted. Exceptions from the handler are printed and not rethrown.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME || currentTime - lastClickTime < 0) {
            lastClickTime = currentTime
            try {
                onNoDoubleClick(v)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    open fun setStatusBar() {
        DeviceUtils.setStatusBarFullTransparent(this)
        DeviceUtils.changeStatusIconColor(true, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog and drops the reference so it is not kept after the activity is
        // gone.
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }
}
