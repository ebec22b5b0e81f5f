package com.evrevel.app.ui.theme

import androidx.compose.material3.Typography

// Material 3's default text styles.
val typography = Typography()
