package com.dorvofen.analytics.settings
