package com.bravilia.transfermanager.exception

import java.io.IOException

/**
 * Thrown before a download writes anything when the storage has fewer free bytes than the
 * response carries.
 */
class NoEnoughSpaceException(val requiredBytes: Long, val availableBytes: Long) :
    IOException("Not enough space: $requiredBytes bytes are needed, only $availableBytes bytes are available.")
