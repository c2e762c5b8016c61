/*
 * Single activity that hosts the Compose UI by setting DaihugoApp as its content when it is
 * created.
 */
package com.ixsabex.daihugo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ixsabex.daihugo.ui.DaihugoApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DaihugoApp()
        }
    }
}
