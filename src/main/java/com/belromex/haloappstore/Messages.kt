package com.belromex.haloappstore

import android.content.Context
import android.widget.Toast

/** Shows a short message over the screen. */
fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
