/*
 * Holds one article record as a mutable bean, filled through the fourteen-argument constructor or
 * the setters. It is read back either through the *_col getters or through the four superclass
 * getter overrides at the end, which return the same fields under other names. Because both getter
 * families read the same storage, a call such as setTitle_col also changes what getTitle returns.
 * id, collectiontime and teacherId are set only by their own setters. No serialVersionUID is
 * declared, so Java derives one from the class shape, and adding or removing members changes it.
 */
package com.brisanor.xygc.entities;

import java.io.Serializable;

public class Article extends com.brisanor.xygc.model.Article implements Serializable{
    private String id;
    private String title_col;
    private String summary_col;
    private String content_col;
    private String createDate_col;
    private String editor_col;
    private String operator_col;
    private String bigImg_col;
    private String smallImg_col;
    private String isFirst_col;
    private String pulished_col;
    /**
     * award_col is a primitive int, so an instance built with the no-argument constructor reports
     * 0 rather than null. That 0 cannot be told apart from an award explicitly set to zero.
     */
    private int award_col;
    private String share_col;
    private String type_col;
    private String channel_col;
    private String collectiontime;
    private String teacherId;

    /**
     * Leaves every String field null and award_col at 0; the fields must be filled through setters
     * before their getters return anything else.
     */
    public Article() {
    }

    /**
     * Thirteen of the fourteen parameters are Strings in a fixed order, so swapping two of them
     * compiles and stores the values in the wrong fields without any error. id, collectiontime and
     * teacherId stay null after this constructor.
     */
    public Article(String title_col, String summary_col, String content_col, String createDate_col, String editor_col, String operator_col, String bigImg_col, String smallImg_col, String isFirst_col, String pulished_col, int award_col, String share_col, String type_col, String channel_col) {
        this.title_col = title_col;
        this.summary_col = summary_col;
        this.content_col = content_col;
        this.createDate_col = createDate_col;
        this.editor_col = editor_col;
        this.operator_col = operator_col;
        this.bigImg_col = bigImg_col;
        this.smallImg_col = smallImg_col;
        this.isFirst_col = isFirst_col;
        this.pulished_col = pulished_col;
        this.award_col = award_col;
        this.share_col = share_col;
        this.type_col = type_col;
        this.channel_col = channel_col;
    }

    public String getTitle_col() {
        return title_col;
    }

    public void setTitle_col(String title_col) {
        this.title_col = title_col;
    }

    public String getSummary_col() {
        return summary_col;
    }

    public void setSummary_col(String summary_col) {
        this.summary_col = summary_col;
    }

    public String getContent_col() {
        return content_col;
    }

    public void setContent_col(String content_col) {
        this.content_col = content_col;
    }

    public String getCreateDate_col() {
        return createDate_col;
    }

    public void setCreateDate_col(String createDate_col) {
        this.createDate_col = createDate_col;
    }

    public String getEditor_col() {
        return editor_col;
    }

    public void setEditor_col(String editor_col) {
        this.editor_col = editor_col;
    }

    public String getOperator_col() {
        return operator_col;
    }

    public void setOperator_col(String operator_col) {
        this.operator_col = operator_col;
    }

    public String getBigImg_col() {
        return bigImg_col;
    }

    public void setBigImg_col(String bigImg_col) {
        this.bigImg_col = bigImg_col;
    }

    public String getSmallImg_col() {
        return smallImg_col;
    }

    public void setSmallImg_col(String smallImg_col) {
        this.smallImg_col = smallImg_col;
    }

    public String getIsFirst_col() {
        return isFirst_col;
    }

    public void setIsFirst_col(String isFirst_col) {
        this.isFirst_col = isFirst_col;
    }

    public String getPulished_col() {
        return pulished_col;
    }

    public void setPulished_col(String pulished_col) {
        this.pulished_col = pulished_col;
    }

    public int getAward_col() {
        return award_col;
    }

    public void setAward_col(int award_col) {
        this.award_col = award_col;
    }

    public String getShare_col() {
        return share_col;
    }

    public void setShare_col(String share_col) {
        this.share_col = share_col;
    }

    public String getType_col() {
        return type_col;
    }

    public void setType_col(String type_col) {
        this.type_col = type_col;
    }

    public String getChannel_col() {
        return channel_col;
    }

    public void setChannel_col(String channel_col) {
        this.channel_col = channel_col;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Lists id and the fourteen constructor fields, but not collectiontime or teacherId, so two
     * instances that differ only in those print alike. content_col is printed whole, so the output
     * grows with the article body. A null field prints as 'null' inside quotes, except award_col,
     * which always prints a number.
     */
    @Override
    public String toString() {
        return "Article{" +
                "id='" + id + '\'' +
                ", title_col='" + title_col + '\'' +
                ", summary_col='" + summary_col + '\'' +
                ", content_col='" + content_col + '\'' +
                ", createDate_col='" + createDate_col + '\'' +
                ", editor_col='" + editor_col + '\'' +
                ", operator_col='" + operator_col + '\'' +
                ", bigImg_col='" + bigImg_col + '\'' +
                ", smallImg_col='" + smallImg_col + '\'' +
                ", isFirst_col='" + isFirst_col + '\'' +
                ", pulished_col='" + pulished_col + '\'' +
                ", award_col=" + award_col +
                ", share_col='" + share_col + '\'' +
                ", type_col='" + type_col + '\'' +
                ", channel_col='" + channel_col + '\'' +
                '}';
    }

    /**
     * collectiontime and teacherId are not set by the constructor and are left out of toString;
     * these accessors are the only way to reach them.
     */
    public String getCollectiontime() {
        return collectiontime;
    }

    public void setCollectiontime(String collectiontime) {
        this.collectiontime = collectiontime;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    /**
     * Each override below is a plain read of a *_col field, so it returns null whenever the
     * matching field was never set.
     */
    @Override
    public String getTitle() {
        return title_col;
    }

    @Override
    public String getSummary() {
        return summary_col;
    }

    @Override
    public String getSmallImg() {
        return smallImg_col;
    }

    /**
     * Returns createDate_col, not pulished_col, so the value callers get as the publish date is
     * the creation date, and setPulished_col has no effect on it.
     */
    @Override
    public String getPublishDate() {
        return createDate_col;
    }
}
