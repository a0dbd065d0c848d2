/*
 * Holds build metadata for the app, assembled through the nested Builder. Each setter writes
 * straight into the one AppConfig instance the Builder created, and build hands back that same
 * instance instead of a copy. Fields that are never set keep their Java defaults: null for the
 * strings, 0 for the build number and false for isDebug.
 */
package com.jalvalia.android.config;

public class AppConfig {

    private String packageName;
    private boolean isDebug = false;
    private String gitCommit;
    private String gitBranch;
    private String jobName;
    private int jenkinsBuildNumber;
    private String buildId;

    private AppConfig() {}

    public String getBuildId() {
        return buildId;
    }

    public String getGitBranch() {
        return gitBranch;
    }

    public String getGitCommit() {
        return gitCommit;
    }

    public int getJenkinsBuildNumber() {
        return jenkinsBuildNumber;
    }

    public String getJobName() {
        return jobName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public String toString() {
        // packageName and isDebug are not part of this string, so two configs that differ only in
        // those fields print the same.
        return " [ buildNumber: " + jenkinsBuildNumber + " : buildId:"+buildId+": gitCommit: " + gitCommit + ": gitBranch:" + gitBranch + " :jobName: " + jobName + " ]";
    }

    /**
     * Reusing a Builder after build keeps mutating the config already returned, because build
     * returns the shared instance.
     */
    public static class Builder {
        private AppConfig appConfig;

        public Builder() {
            appConfig = new AppConfig();
        }

        public AppConfig build() {
            return appConfig;
        }

        /**
         * The authority name is stored as packageName, which getPackageName returns.
         */
        public Builder setAuthorityName(String authorityName) {
            appConfig.packageName = authorityName;
            return this;
        }

        public Builder setBuildId(String buildId) {
            appConfig.buildId = buildId;
            return this;
        }

        public Builder setGitBranch(String gitBranch) {
            appConfig.gitBranch = gitBranch;
            return this;
        }

        public Builder setGitCommit(String gitCommit) {
            appConfig.gitCommit = gitCommit;
            return this;
        }

        public Builder setIsDebug(boolean isDebug) {
            appConfig.isDebug = isDebug;
            return this;
        }

        public Builder setJenkinsBuildNumber(int jenkinsBuildNumber) {
            appConfig.jenkinsBuildNumber = jenkinsBuildNumber;
            return this;
        }

        public Builder setJobName(String jobName) {
            appConfig.jobName = jobName;
            return this;
        }
    }
}
