package com.synotor.combogame.ui
