/*
 * Picks the fragment that will show a file preview for a LoadPreviewRequest. In offline mode the
 * choice comes from the stored offline item's kind name, checked through CybezoFileCache.
 * Otherwise it comes from the request's own type flags. Each call makes a new instance, and the
 * whole result is cast to Previewable.
 */
package com.cybezo.file.preview

import com.cybezo.decoder.Previewable
import com.cybezo.decoder.imageContainer.ImageDecoderFragment
import com.cybezo.decoder.mediaContainer.AudioPreviewFragment
import com.cybezo.decoder.mediaContainer.VideoPreviewFragment
import com.cybezo.decoder.pdf.HorizontalPDFFragment
import com.cybezo.decoder.pdf.VerticalPDFFragment
import com.cybezo.decoder.webcontainer.WebPreviewFragment
import com.cybezo.file.preview.zip.ZipFilePreviewable
import com.cybezo.io.preview.handler.LoadPreviewRequest
import com.cybezo.model.coredata.NewOfflineItemService
import com.cybezo.model.filecache.CybezoFileCache

object PreviewContainerFactory {

    fun createPreviewContainer(params: LoadPreviewRequest) : Previewable{
        return if (params.isOfflineMode) {
            // Offline mode needs a stored record for fileId; when queryByFileId returns null, the
            // !! throws NullPointerException.
            val item = NewOfflineItemService.instance().queryByFileId(params.fileId)
            val format = item!!.kind.name
            if (CybezoFileCache.isPdfItem(format))
                // PDF-kind items whose file name has a PPT suffix get the horizontal layout.
                // Formats matching none of these checks fall through to ImageDecoderFragment.
                if (CybezoFileCache.isPPTSuffix(params.fileName))
                    HorizontalPDFFragment()
                else
                    VerticalPDFFragment()
            else if (CybezoFileCache.isVideoItem(format))
                VideoPreviewFragment()
            else if (CybezoFileCache.isAudioItem(format))
                AudioPreviewFragment()
            else
                ImageDecoderFragment()
        } else {
            // The flags are tried in order and the first true one wins. A request with both
            // isVideo and isZip set gets VideoPreviewFragment, and one with no flag set ends at
            // VerticalPDFFragment.
            if (params.isPicture)
                ImageDecoderFragment()
            else if (params.isVideo)
                VideoPreviewFragment()
            else if (params.isAudio)
                AudioPreviewFragment()
            else if (params.isWeb)
                WebPreviewFragment()
            else if (params.isZip) {
                ZipFilePreviewable()
            } else if (params.isPPT) {
                HorizontalPDFFragment()
            } else {
                VerticalPDFFragment()
            }
        } as Previewable
    }
}
