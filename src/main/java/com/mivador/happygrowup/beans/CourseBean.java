/*
 * Course response whose data carries a token and the list of dub resources, each with times, media
 * addresses, Chinese and English text, and local file paths.
 */
package com.mivador.happygrowup.beans;

import com.mivador.happygrowup.framework.bean.BaseBean;
import com.mivador.happygrowup.framework.response.BaseResponse;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 课程数据
 */
public class CourseBean extends BaseResponse {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Payload made of a token and the ordered list of resources.
     */
    public static class DataBean implements Serializable {
        public String token;
        public List<ResourcesBean> resources;

        public String getToken() {
            return token;
        }

        public List<ResourcesBean> getResources() {
            return resources;
        }
    }

    /**
     * 一句配音资源，时间均为毫秒
     */
    public static class ResourcesBean extends BaseBean {
        public String resourceType;
        public String part;
        /**
         * Start and end are kept as text, and getTotalTime parses both.
         */
        public String startTime;
        public String endTime;
        public String complete;
        public String video;
        public String mp3;
        public String pic;
        public String chinese;
        public String english;
        /**
         * The only private field, reached through getFilepath and setFilepath.
         */
        private String filepath;

        /**
         * Local paths for the recording and the video files, accessed directly as public fields.
         */
        public String recordPath;
        public String localVideoPath;
        public String localCompleteVideoPath;
        public String localKeyFrameVideoPath;
        public String localKeyFrameCompleteVideoPath;

        public String getResourceType() {
            return resourceType;
        }

        public String getPart() {
            return part;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * Duration in milliseconds is end minus start, so 1500 to 4200 gives 2700. A null or
         * non-numeric time throws NumberFormatException.
         */
        public int getTotalTime() {
            return Integer.parseInt(endTime) - Integer.parseInt(startTime);
        }

        public String getTotalTimeString() {
            // Locale.ENGLISH keeps a dot as the decimal mark, so 2700 ms becomes "2.7 s".
            return String.format(Locale.ENGLISH, "%.1f s", getTotalTime() / 1000.0);
        }

        public String getComplete() {
            return complete;
        }

        public String getVideo() {
            return video;
        }

        public String getMp3() {
            return mp3;
        }

        public String getPic() {
            return pic;
        }

        public String getChinese() {
            return chinese;
        }

        public String getEnglish() {
            return english;
        }

        public String getFilepath() {
            return filepath;
        }

        public void setFilepath(String filepath) {
            this.filepath = filepath;
        }
    }
}
