package com.synotor.combogame

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.synotor.combogame.ui.ComboGameApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // The whole screen is drawn by ComboGameApp; enableEdgeToEdge above lets it draw
            // under the system bars.
            ComboGameApp()
        }
    }
}
