/*
 * Post content whose project code is not stored on the post but resolved through the projectMap
 * reference.
 */
package com.dorvitro.messenger.data.dorvitro;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import lombok.ToString;

/**
 {"id":"2512743628441591674","projectId":"2510575457613410746","number":"35","subject":"zzzzz",...}
 */
@ToString
public class Post extends DorvitroContent {
    private static final String REF_PROJECT = "projectMap";

    @SerializedName("id")
    String id;

    @SerializedName("projectId")
    String projectId;

    @SerializedName("number")
    String number;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Returns null unless projectId, references, a projectMap entry for that id and the project
     * itself are all present; e.g. projectId "p1" with projectMap {"p1": {"code": "test"}} gives
     * "test".
     */
    public String getProjectCode() {
        String code = null;
        if (projectId != null &&
                getReferences() != null) {
            Map<String, Project> projectMap = getParsedReferences(REF_PROJECT, Project.class);
            if (projectMap != null &&
                    projectMap.containsKey(projectId)) {

                Project project = projectMap.get(projectId);
                if (project != null) {
                    code = project.getCode();
                }
            }
        }
        return code;
    }
}
