/*
 * Draws the app's logo drawable as a square Compose image, 140dp on a side by default, with a
 * fixed accessibility label.
 */
package com.brirovan.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brirovan.app.R

@Composable
fun BrirovanLogo(size: Dp = 140.dp) {
    // ContentScale.Fit keeps the image's aspect ratio inside that square, so nothing is cropped.
    Image(
        painter = painterResource(id = R.drawable.logo_brirovan),
        contentDescription = "BRIROVAN",
        modifier = Modifier.size(size),
        contentScale = ContentScale.Fit
    )
}
