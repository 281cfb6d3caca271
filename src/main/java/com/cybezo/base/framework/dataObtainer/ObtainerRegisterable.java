package com.cybezo.base.framework.dataObtainer;

/**
 * Marks a data obtainer that a page may register to drive its loading (start, refresh) together
 * with the page's other obtainers.
 */
public interface ObtainerRegisterable {
}
