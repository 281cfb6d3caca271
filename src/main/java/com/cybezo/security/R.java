package com.cybezo.security;

public final class R {
}
