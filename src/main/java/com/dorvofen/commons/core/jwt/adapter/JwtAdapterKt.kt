package com.dorvofen.commons.core.jwt.adapter
