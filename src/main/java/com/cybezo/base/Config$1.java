package com.cybezo.base;
