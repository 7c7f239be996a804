/*
 * Plain holder for a plugin update check result; Gson fills each public String field whose name
 * matches a key of the JSON object.
 */
package cn.pelderix.meetoftuhao.module.cysaro.model;

public class PluginUpdateData {
    public String category;
    public String durl;
    public String fname;
    public String fsize;
    public String otype;
    public String pdate;
    public String pdes;
    public String pfname;
    public String pfsize;
    public String purl;
    public String pver;
    public String udate;
    public String udes;
    public String uver;
}
