/*
 * Declares an empty class with no fields or methods yet.
 */
package com.cybezo.file.transfer.fragment

class OfflineViewModel {

}
