package com.norvario.core.features.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.error.OCVLog;
import com.norvario.core.utility.OCVArgs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the PDF at "link" into the cache and shows its pages, rendered by PdfRenderer, in a
 * list. A cached copy is shown when the download fails.
 */
public class PDFViewerFragment extends OCVFragment {

    private String link;
    private File file;
    private PdfRenderer renderer;
    private RecyclerView pages;

    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        BaseFragment frag = new PDFViewerFragment();
        frag.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.pdf_viewer_frag;
    }

    @Override
    public void onViewInflated() {
        pages = findViewById(R.id.pdf_pages);
        pages.setLayoutManager(new LinearLayoutManager(mAct));
        link = arguments != null ? (String) arguments.get("link") : null;
        if (mAct.isNullOrEmpty(link)) {
            mAct.displayToast("No document provided. Try again later.");
            return;
        }
        file = new File(mAct.getCacheDir(), "pdf_" + Integer.toHexString(link.hashCode()) + ".pdf");
        final boolean[] downloaded = {false};
        mAct.startLoading();
        mAct.networkCoordinator.runAsync(null, () -> downloaded[0] = download(), () -> {
            mAct.stopLoading();
            if (!isAdded()) return;
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                pages.setAdapter(new PageAdapter());
                if (!downloaded[0]) mAct.displayToast("It seems you are offline. You are viewing cached data.");
            } catch (Exception e) {
                OCVLog.e(OCVLog.ERROR, "PDF could not be opened: " + e);
                mAct.displayToast("Unable to load this document.");
            }
        });
    }

    private boolean download() {
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(link).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        } catch (Exception e) {
            OCVLog.e(OCVLog.NETWORK_ERROR, "PDF download failed: " + e);
            part.delete();
            return false;
        }
        return part.renameTo(file);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(mAct);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setAdjustViewBounds(true);
            image.setPadding(0, 0, 0, mAct.getDP(4));
            return new RecyclerView.ViewHolder(image) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (renderer == null) return;
            int width = pages.getWidth() > 0 ? pages.getWidth() : getResources().getDisplayMetrics().widthPixels;
            PdfRenderer.Page page = renderer.openPage(position);
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }
    }
}
