package com.example.max

import android.app.Activity
import android.os.Bundle

import app.dispatch.ActionDispatcher
import app.dispatch.TaskRunner

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The program's start: its channel's calls go to an ActionDispatcher.
 */
class MainActivity : Activity() {
    lateinit var channel: MethodChannel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channel = MethodChannel("com.example.max/channel")
        channel.setMethodCallHandler(ActionDispatcher(0, this))
    }

    companion object {
        /**
         * No method of the channel is known, so each call is answered not implemented on the UI thread.
         */
        @JvmStatic
        fun handleMethodCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            activity.runOnUiThread(TaskRunner(20, result))
        }
    }
}
