// Stand-in for GalleryFinal's FunctionConfig (not served): the picker's switches (edit, crop,
// crop-replaces-source, forced crop) and the already selected photo paths.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class FunctionConfig {

    private final boolean editPhoto;
    private final boolean crop;
    private final boolean cropReplaceSource;
    private final boolean forceCrop;
    private final List<String> selectedList;

    private FunctionConfig(Builder builder) {
        editPhoto = builder.editPhoto;
        crop = builder.crop;
        cropReplaceSource = builder.cropReplaceSource;
        forceCrop = builder.forceCrop;
        selectedList = builder.selectedList;
    }

    /**
     * Only the crop switch can be read back in this stub; the edit, crop-replaces-source and
     * forced-crop switches and the selected paths are stored but have no getters, unlike the
     * library's FunctionConfig.
     */
    public boolean isCrop() {
        return crop;
    }

    public static class Builder {

        private boolean editPhoto;
        private boolean crop;
        private boolean cropReplaceSource;
        private boolean forceCrop;
        private List<String> selectedList = new ArrayList<String>();

        public Builder setEnableEdit(boolean enable) {
            editPhoto = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            crop = enable;
            return this;
        }

        public Builder setCropReplaceSource(boolean cropReplaceSource) {
            this.cropReplaceSource = cropReplaceSource;
            return this;
        }

        public Builder setForceCrop(boolean forceCrop) {
            this.forceCrop = forceCrop;
            return this;
        }

        public Builder setSelected(Collection<PhotoInfo> selected) {
            selectedList = new ArrayList<String>();
            if (selected != null) {
                for (PhotoInfo info : selected) {
                    if (info != null && info.getPhotoPath() != null) {
                        selectedList.add(info.getPhotoPath());
                    }
                }
            }
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
