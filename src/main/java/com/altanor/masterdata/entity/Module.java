/*
 * Holds a module's settings as plain mutable fields, each with a getter and setter that store and
 * return values unchanged. There is no validation, so any field may be null until it is set.
 */
package com.altanor.masterdata.entity;

// One row of MYRMD.M_MODULE: the module a document belongs to.
public class Module {

    private String moduleCode;
    private String moduleName;
    private String databaseName;
    /**
     * Example sets viewName and viewDetailName to the same view, and nothing here requires them to
     * differ.
     */
    private String viewName;
    private String viewDetailName;
    /**
     * Boxed Integer, so getIsTesting returns null until a value is set, unlike an int field, which
     * would start at 0.
     */
    private Integer isTesting;
    private String testPIC;

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewDetailName() {
        return viewDetailName;
    }

    public void setViewDetailName(String viewDetailName) {
        this.viewDetailName = viewDetailName;
    }

    public Integer getIsTesting() {
        return isTesting;
    }

    public void setIsTesting(Integer isTesting) {
        this.isTesting = isTesting;
    }

    public String getTestPIC() {
        return testPIC;
    }

    public void setTestPIC(String testPIC) {
        this.testPIC = testPIC;
    }
}
