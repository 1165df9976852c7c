/*
 * Holds one persisted crawl URL record: the original and crawl URLs, related ids, a hash, a site,
 * dates, and retry, fetch, page and exception counters. It implements the DataNucleus Persistable
 * contract so a state manager can load, track and write the record. Public getters and setters go
 * through private static dn accessors. Those accessors read or write the Java field directly while
 * the object is unmanaged, and hand the access to the attached StateManager once one is set and
 * dnFlags is above zero. The state manager moves data by field number through dnProvideField and
 * dnReplaceField. That numbering, 0 to 13, follows the alphabetical order of the field names and
 * must match the name, type and flag arrays registered in the static block.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.PrimaryKeyed;

import java.util.Date;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.annotations.Cacheable;
import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldConsumer;
import org.datanucleus.enhancement.Persistable.ObjectIdFieldSupplier;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

/**
 * The level-2 cache is switched off for this class, so instances are not kept in a shared cache
 * between persistence managers. Identity is application-managed, with id as the single primary key
 * field.
 */
@Cacheable(value="false")
@PersistenceCapable(identityType= IdentityType.APPLICATION)
public class Crawler_CrawlUrlExceptionTable implements PrimaryKeyed, Persistable {

    /**
     * The datastore assigns the value on insert through an identity column. This is field number 5
     * and the only key field; LongId wraps it as the object id.
     */
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    @PrimaryKey
    private Long id;
    
    /**
     * Field number 0 in the state manager's numbering. It is boxed, so it stays null until set.
     */
    @Persistent
    private Long   crawlDataLogId;
    

    /**
     * Field number 8.
     */
    @Persistent
    private Long  originalUrlId;


    /**
     * Field number 7, stored as a VARCHAR column of at most 1500 characters; longer values must be
     * cut or rejected before they are stored.
     */
    @Persistent
    @Column(length=1500, jdbcType="VARCHAR")    private String   originalUrl;
    
    
    /**
     * Field number 1, with the same 1500-character VARCHAR limit as originalUrl. Because it is a
     * String, the state manager moves it with the String-specific calls rather than the Object
     * ones.
     */
    @Persistent
    @Column(length=1500, jdbcType="VARCHAR")    
    private String    crawlUrl;        //用于爬虫抓取的url
    

    
    /**
     * Field number 9. As a boxed Integer it is null until set, and unboxing it for arithmetic
     * before then throws NullPointerException.
     */
    @Persistent
    private Integer    pageTimes;  //页面抓取次数
    
    /**
     * Field number 13.
     */
    @Persistent
    private Long    urlHash;
    
    /**
     * Field number 12.
     */
    @Persistent
    private Long siteId;
    
   
    /**
     * Field number 2. The Date reference is held as given, so later changes to the same Date
     * object are visible here without going through the setter.
     */
    @Persistent
    private Date    createDate;
    
    /**
     * Field number 10.
     */
    @Persistent
    private Date    retryDate;        //此次抓取失败，下次重新抓取的日期
    /**
     * Field number 11, boxed, so null until first set.
     */
    @Persistent
    private Integer    retryTimes;        //重新抓取的次数
    
    /**
     * Field number 4, boxed, so null until first set.
     */
    @Persistent
    private Integer    fetchTimes;        //此URL抓取的总次数。
    
    
    /**
     * Field number 6.
     */
    @Persistent
    private Long  originId;
    
    /**
     * Field number 3, boxed, so null until first set.
     */
    @Persistent
    private Integer exceptionTimes;
    
    /**
     * Reads the key field straight from memory. dnGetid never asks the state manager to load it,
     * unlike every other getter here.
     */
    public Long getId() {
        return dnGetid(this);
    }
    /**
     * Unlike the other setters, this one ignores dnFlags and goes to the state manager whenever
     * one is attached, so a key change is always reported to it.
     */
    public void setId(Long id) {
        dnSetid(this, id);
    }
    
    

    /**
     * Like every getter except getId, this may have the state manager fetch the value when the
     * field is not yet loaded.
     */
    public Long getUrlHash() {
        return dnGeturlHash(this);
    }
    /**
     * Like the other non-key setters, this writes the field directly until the object is managed.
     * After that it passes the old and new values to the state manager so the change is tracked.
     */
    public void setUrlHash(Long urlHash) {
        dnSeturlHash(this, urlHash);
    }
    
    public Long getSiteId() {
        return dnGetsiteId(this);
    }
    public void setSiteId(Long siteId) {
        dnSetsiteId(this, siteId);
    }
    
    public Date getCreateDate() {
        return dnGetcreateDate(this);
    }
    public void setCreateDate(Date createDate) {
        dnSetcreateDate(this, createDate);
    }
    
    
    public Date getRetryDate() {
        return dnGetretryDate(this);
    }
    public void setRetryDate(Date retryDate) {
        dnSetretryDate(this, retryDate);
    }
    
    public Integer getRetryTimes() {
        return dnGetretryTimes(this);
    }
    public void setRetryTimes(Integer retryTimes) {
        dnSetretryTimes(this, retryTimes);
    }
    
    
    public Long getOriginalUrlId() {
        return dnGetoriginalUrlId(this);
    }

    public void setOriginalUrlId(Long originalUrlId) {
        dnSetoriginalUrlId(this, originalUrlId);
    }

    public String getOriginalUrl() {
        return dnGetoriginalUrl(this);
    }

    public void setOriginalUrl(String originalUrl) {
        dnSetoriginalUrl(this, originalUrl);
    }
    
    
    public String getCrawlUrl() {
        return dnGetcrawlUrl(this);
    }
    public void setCrawlUrl(String crawlUrl) {
        dnSetcrawlUrl(this, crawlUrl);
    }
    
    public Integer getPageTimes() {
        return dnGetpageTimes(this);
    }
    public void setPageTimes(Integer pageTimes) {
        dnSetpageTimes(this, pageTimes);
    }
    
    
    public Long getCrawlDataLogId() {
        return dnGetcrawlDataLogId(this);
    }
    public void setCrawlDataLogId(Long crawlDataLogId) {
        dnSetcrawlDataLogId(this, crawlDataLogId);
    }
    
    public Integer getFetchTimes() {
        return dnGetfetchTimes(this);
    }
    public void setFetchTimes(Integer fetchTimes) {
        dnSetfetchTimes(this, fetchTimes);
    }
    
    public Long getOriginId() {
        return dnGetoriginId(this);
    }
    public void setOriginId(Long originId) {
        dnSetoriginId(this, originId);
    }
        
    
    /**
     * Returns null until a count has been set, so callers that add to it must handle the null
     * first.
     */
    public Integer getExceptionTimes() {
        return dnGetexceptionTimes(this);
    }
    
    public void setExceptionTimes(Integer exceptionTimes) {
        dnSetexceptionTimes(this, exceptionTimes);
    }
    
    /**
     * Returns the raw id, which is null before the datastore has assigned one.
     */
    @Override
    public Object primaryKey() {
        return dnGetid(this);
    }
    
    /**
     * Lets the state manager pull the key out of an object id. Only LongId is accepted, and its
     * key is stored into field number 5, which is id. Any other id class fails with
     * ClassCastException, and a null consumer fails with IllegalArgumentException.
     */
    public void dnCopyKeyFieldsFromObjectId(
            Persistable.ObjectIdFieldConsumer fc,
            Object oid) {
        if (fc == null)
            throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
        if (!(oid instanceof LongId))
            throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
        fc.storeObjectField(5, ((LongId) oid).getKey());
    }

    /**
     * Writes id straight into the field, bypassing the state manager, and is used when a fresh
     * instance is built for a known object id. Because instanceof is false for null, a null oid
     * also ends in ClassCastException.
     */
    protected void dnCopyKeyFieldsFromObjectId(Object oid) {

        if (!(oid instanceof LongId)) {
            throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
        }
        LongId k = (LongId) oid;
        this.id = k.getKey();
    }

    /**
     * A single-field identity needs no copying into an id object; dnNewObjectIdInstance builds the
     * LongId instead, so both overloads refuse the call.
     */
    public void dnCopyKeyFieldsToObjectId(Object oid) {
        throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    public void dnCopyKeyFieldsToObjectId(
            Persistable.ObjectIdFieldSupplier fs,
            Object oid) {
        throw new JDOFatalInternalException("It's illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    /**
     * This and the status checks below return null or false when no state manager is attached. An
     * object that was never persisted therefore reports itself as not persistent, not new, not
     * dirty and not deleted.
     */
    public final Object dnGetObjectId() {
        return dnStateManager != null ? dnStateManager.getObjectId(this) : null;
    }
    
    public final Object dnGetVersion() {
        return dnStateManager != null ? dnStateManager.getVersion(this) : null;
    }
    
    protected final void dnPreSerialize() {
        if (dnStateManager != null)
            dnStateManager.preSerialize(this);
    }
    
    public final ExecutionContextReference dnGetExecutionContext() {
        return dnStateManager != null ? dnStateManager.getExecutionContext(this) : null;
    }
    
    public final StateManager dnGetStateManager() {
        return dnStateManager;
    }
    public final Object dnGetTransactionalObjectId() {
        return dnStateManager != null ? dnStateManager.getTransactionalObjectId(this) : null;
    }
    /**
     * Delegates to the state manager, which holds the lifecycle state; the object itself keeps no
     * deleted flag.
     */
    public final boolean dnIsDeleted() {
        return dnStateManager != null ? dnStateManager.isDeleted(this) : false;
    }
    public final boolean dnIsDirty() {
        return dnStateManager != null ? dnStateManager.isDirty(this) : false;
    }
    public final boolean dnIsNew() {
        return dnStateManager != null ? dnStateManager.isNew(this) : false;
    }
    public final boolean dnIsPersistent() {
        return dnStateManager != null ? dnStateManager.isPersistent(this) : false;
    }
    public final boolean dnIsTransactional() {
        return dnStateManager != null ? dnStateManager.isTransactional(this) : false;
    }
    
    /**
     * Does nothing when the object is unmanaged, so marking a field dirty before persistence has
     * no effect.
     */
    public void dnMakeDirty(String fieldName) {
        if (dnStateManager != null)
            dnStateManager.makeDirty(this, fieldName);
    }
    
    /**
     * Builds the id from the current id field. Before the datastore has assigned a key, id is
     * still null.
     */
    public Object dnNewObjectIdInstance() {
        return new LongId(this.getClass(), id);
    }
    
    /**
     * A String key uses the LongId String constructor; any other key is cast to Long. For example,
     * a key of 42L becomes a LongId with key 42, while an Integer 42 fails the cast with
     * ClassCastException. A null key fails with IllegalArgumentException.
     */
    public Object dnNewObjectIdInstance(Object key) {
        if (key == null)
            throw new IllegalArgumentException("key is null");
        return !(key instanceof String)
                ? new LongId(this.getClass(), (Long) key)
                : new LongId(this.getClass(), (String) key);
    }
    
    /**
     * Hands each listed field to the state manager through dnProvideField, walking the array from
     * last to first. For example, {0, 5} provides id first and then crawlDataLogId. Any number
     * outside 0 to 13 throws from the switch.
     */
    public final void dnProvideFields(int[] fieldNumbers) {
        if (fieldNumbers == null)
            throw new IllegalArgumentException("argment is null");
        for (int i = fieldNumbers.length - 1; i >= 0; --i)
            dnProvideField(fieldNumbers[i]);
    }
    
    /**
     * Asks the state manager for each listed field in array order and stores the returned values.
     * The array may be empty, and a null array throws IllegalArgumentException.
     */
    public final void dnReplaceFields(int[] fieldNumbers) {
        if (fieldNumbers == null)
            throw new IllegalArgumentException("argument is null");
        for (int i = 0, n = fieldNumbers.length; i < n; ++i)
            dnReplaceField(fieldNumbers[i]);
    }
    
    /**
     * Refreshes dnFlags from the state manager. The flag value decides whether getters and setters
     * delegate: getters delegate when it is above zero, and setters write directly when it is
     * zero.
     */
    public final void dnReplaceFlags() {
        if (dnStateManager != null)
            dnFlags = dnStateManager.replacingFlags(this);
    }
    
    /**
     * Synchronized so that two threads cannot attach state managers at the same time. If a manager
     * is already present, the current manager decides which manager to keep and returns it.
     * Otherwise, the new manager must pass EnhancementHelper's authorization check, and dnFlags is
     * then set to 1 so that accessors start delegating.
     */
    public final synchronized void dnReplaceStateManager(StateManager dnStateManager) {
        if (this.dnStateManager != null) {
            this.dnStateManager = this.dnStateManager.replacingStateManager(this, dnStateManager);
        } else {
            EnhancementHelper.checkAuthorizedStateManager(dnStateManager);
            this.dnStateManager = dnStateManager;
            dnFlags = 1;
        }
    }
    
    /**
     * Detachment is not supported by this class, so the answer is always false.
     */
    public boolean dnIsDetached() {
        return false;
    }
    
    /**
     * Creates an empty managed instance for the state manager. It sets dnFlags to 1 so the
     * accessors delegate from the start, and attaches the manager directly, skipping the
     * authorization check in dnReplaceStateManager.
     */
    public Persistable dnNewInstance(StateManager dnStateManager) {
        Crawler_CrawlUrlExceptionTable result = new Crawler_CrawlUrlExceptionTable();
        result.dnFlags = 1;
        result.dnStateManager = dnStateManager;
        return result;
    }
    
    /**
     * Same as the one-argument form, but also fills id from the given object id. That object id
     * must be a LongId.
     */
    public Persistable dnNewInstance(StateManager dnStateManager, Object obj) {
        Crawler_CrawlUrlExceptionTable result = new Crawler_CrawlUrlExceptionTable();
        result.dnFlags = 1;
        result.dnStateManager = dnStateManager;
        result.dnCopyKeyFieldsFromObjectId(obj);
        return result;
    }
    
    /**
     * Pulls one value from the state manager into the field with that number; this is how loaded
     * data reaches the object. The numbering must stay in step with dnProvideField, dnCopyField
     * and the arrays in __dnFieldNamesInit and __dnFieldTypesInit.
     */
    public void dnReplaceField(int i) {
        if (this.dnStateManager == null)
            throw new IllegalStateException("state manager is null");
        // Numbers follow alphabetical field order: 0 crawlDataLogId, 1 crawlUrl, 2 createDate, up
        // to 13 urlHash. A new field inserted by name shifts every number after it, and each
        // switch, array and the count of 14 must be updated to match.
        switch (i) {
        case 0:
            this.crawlDataLogId = ((Long) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 1:
            // String fields use replacingStringField, without a cast; all other types go through
            // replacingObjectField and a cast to the declared type.
            this.crawlUrl =  this.dnStateManager.replacingStringField(this, i);
            break;
        case 2:
            this.createDate = ((Date) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 3:
            this.exceptionTimes = ((Integer) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 4:
            this.fetchTimes = ((Integer) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 5:
            this.id = ((Long) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 6:
            this.originId = ((Long) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 7:
            this.originalUrl =  this.dnStateManager.replacingStringField(this, i);
            break;
        case 8:
            this.originalUrlId = ((Long) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 9:
            this.pageTimes = ((Integer) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 10:
            this.retryDate = ((Date) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 11:
            this.retryTimes = ((Integer) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 12:
            this.siteId = ((Long) this.dnStateManager.replacingObjectField(this, i));
            break;
        case 13:
            this.urlHash = ((Long) this.dnStateManager.replacingObjectField(this, i));
            break;
        // An index outside 0 to 13 is a numbering mismatch with the state manager and fails at
        // once.
        default:
            throw new IllegalArgumentException("out of field index :" + i);
        }
    }
    
    /**
     * Pushes the current in-memory value of one field to the state manager, for example when it
     * writes the object to the datastore. It reads the raw field and does not load it first.
     */
    public void dnProvideField(int i) {
        if (this.dnStateManager == null)
            throw new IllegalStateException("state manager is null");
        switch (i) {
        case 0:
            this.dnStateManager.providedObjectField(this, i, this.crawlDataLogId);
            break;
        case 1:
            this.dnStateManager.providedStringField(this, i, this.crawlUrl);
            break;
        case 2:
            this.dnStateManager.providedObjectField(this, i, this.createDate);
            break;
        case 3:
            this.dnStateManager.providedObjectField(this, i, this.exceptionTimes);
            break;
        case 4:
            this.dnStateManager.providedObjectField(this, i, this.fetchTimes);
            break;
        case 5:
            this.dnStateManager.providedObjectField(this, i, this.id);
            break;
        case 6:
            this.dnStateManager.providedObjectField(this, i, this.originId);
            break;
        case 7:
            this.dnStateManager.providedStringField(this, i, this.originalUrl);
            break;
        case 8:
            this.dnStateManager.providedObjectField(this, i, this.originalUrlId);
            break;
        case 9:
            this.dnStateManager.providedObjectField(this, i, this.pageTimes);
            break;
        case 10:
            this.dnStateManager.providedObjectField(this, i, this.retryDate);
            break;
        case 11:
            this.dnStateManager.providedObjectField(this, i, this.retryTimes);
            break;
        case 12:
            this.dnStateManager.providedObjectField(this, i, this.siteId);
            break;
        case 13:
            this.dnStateManager.providedObjectField(this, i, this.urlHash);
            break;
        default:
            throw new IllegalArgumentException("out of field index :" + i);
        }
    }
    
    /**
     * Copies raw field values from another instance, bypassing both accessors and change tracking.
     * References such as the Date objects are shared, not duplicated.
     */
    protected final void dnCopyField(
            Crawler_CrawlUrlExceptionTable obj,
            int index) {
        switch (index) {
        case 0:
            this.crawlDataLogId = obj.crawlDataLogId;
            break;
        case 1:
            this.crawlUrl = obj.crawlUrl;
            break;
        case 2:
            this.createDate = obj.createDate;
            break;
        case 3:
            this.exceptionTimes = obj.exceptionTimes;
            break;
        case 4:
            this.fetchTimes = obj.fetchTimes;
            break;
        case 5:
            this.id = obj.id;
            break;
        case 6:
            this.originId = obj.originId;
            break;
        case 7:
            this.originalUrl = obj.originalUrl;
            break;
        case 8:
            this.originalUrlId = obj.originalUrlId;
            break;
        case 9:
            this.pageTimes = obj.pageTimes;
            break;
        case 10:
            this.retryDate = obj.retryDate;
            break;
        case 11:
            this.retryTimes = obj.retryTimes;
            break;
        case 12:
            this.siteId = obj.siteId;
            break;
        case 13:
            this.urlHash = obj.urlHash;
            break;
        default:
            throw new IllegalArgumentException("out of field index :" + index);
        }
    }
    
    /**
     * Copies the listed fields from another instance of this class in reverse array order. Both
     * objects must be managed by the same state manager, which keeps values from moving between
     * persistence contexts.
     */
    public void dnCopyFields(Object obj, int[] index) {
        if (this.dnStateManager == null)
            throw new IllegalStateException("state manager is null");
        if (index == null)
            throw new IllegalStateException("fieldNumbers is null");
        if (!(obj instanceof Crawler_CrawlUrlExceptionTable))
            throw new IllegalArgumentException("object is not an object of type com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable");
        Crawler_CrawlUrlExceptionTable other = (Crawler_CrawlUrlExceptionTable) obj;
        // This is a reference comparison, so two distinct manager objects never match even if they
        // are equivalent.
        if (this.dnStateManager != other.dnStateManager)
            throw new IllegalArgumentException("state managers do not match");
        for (int i = index.length - 1; i >= 0; --i)
            this.dnCopyField(other, index[i]);
    }
    
    /**
     * The position of each name is its field number; for example, index 5 is id, which matches
     * case 5 in every switch.
     */
    private static final String[] __dnFieldNamesInit() {
        return new String[] {
            "crawlDataLogId", "crawlUrl", "createDate", "exceptionTimes", "fetchTimes", "id", "originId", "originalUrl", "originalUrlId", "pageTimes", "retryDate", "retryTimes", "siteId", "urlHash"
        };
    }
    
    /**
     * Types in the same order as the names. Index 1 and index 7 are String, matching the
     * String-specific state manager calls used for crawlUrl and originalUrl.
     */
    private static final Class[] __dnFieldTypesInit() {
        return new Class[] {
            ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Long")
        };
    }
    
    /**
     * One flag byte per field number, in the same order as the names. Index 5, which is id,
     * carries a different value from the other thirteen.
     */
    private static final byte[] __dnFieldFlagsInit() {
        return new byte[] {
            21, 21, 21, 21, 21, 24, 21, 21, 21, 21, 21, 21, 21, 21
        };
    }
    
    /**
     * No persistable superclass contributes fields, so the numbering starts at 0.
     */
    protected static int __dnGetInheritedFieldCount() {
        return 0;
    }
    
    /**
     * Must equal the length of the name, type and flag arrays and the number of switch cases.
     */
    protected static int dnGetManagedFieldCount() {
        return 14;
    }
    
    /**
     * The class has no persistable superclass; this null is what the static block registers as the
     * superclass.
     */
    private static Class __dnPersistableSuperclassInit() {
        return null;
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, so a failed lookup during static
     * initialization stops class loading rather than being caught as a checked exception.
     */
    public static Class ___dn$loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
    
    /**
     * Transient, so the manager reference is not carried through Java serialization. Null means
     * the object is unmanaged, and every accessor then works on the raw fields.
     */
    protected transient StateManager dnStateManager;
    
    /**
     * Zero makes setters write fields directly; a value above zero makes getters and setters
     * delegate to the state manager. It is set to 1 when a manager is attached, and cleared to 0
     * on clone.
     */
    protected transient byte dnFlags;
    private static final byte[] dnFieldFlags;
    private static final Class dnPersistableSuperclass;
    private static final Class[] dnFieldTypes;
    /**
     * Static initializers run in text order, so this array is filled before the static block below
     * passes it to registerClass.
     */
    private static final String[] dnFieldNames = __dnFieldNamesInit();
    private static final int dnInheritedFieldCount;
    
    static {
        dnFieldTypes = __dnFieldTypesInit();
        dnFieldFlags = __dnFieldFlagsInit();
        dnInheritedFieldCount = __dnGetInheritedFieldCount();
        dnPersistableSuperclass = __dnPersistableSuperclassInit();
        // Registers the field metadata and a template instance with EnhancementHelper, so the
        // persistence runtime can create instances through dnNewInstance without reflection.
        // Building the template runs the constructor during class initialization.
        EnhancementHelper.registerClass(
                 ___dn$loadClass("com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable"),
                 dnFieldNames,
                 dnFieldTypes,
                 dnFieldFlags,
                 dnPersistableSuperclass,
                 new com.evsaro.crawler.model.Crawler_CrawlUrlExceptionTable());
    }
    
    /**
     * Clears the flags and manager on the copy, so the clone starts unmanaged and its accessors
     * work on its own fields.
     */
    private Object dnSuperClone()
            throws CloneNotSupportedException {
        Crawler_CrawlUrlExceptionTable result = (Crawler_CrawlUrlExceptionTable) super.clone();
        result.dnFlags = 0;
        result.dnStateManager = null;
        return result;
    }
    /**
     * Asks the state manager for the value only when the object is managed, dnFlags is above zero
     * and field 0 is not loaded; the current in-memory value is passed along. Otherwise the raw
     * field is returned. Every non-key getter below follows this pattern with its own field
     * number.
     */
    private static Long dnGetcrawlDataLogId(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 0))
            return ((Long) instance.dnStateManager.getObjectField(instance, 0, instance.crawlDataLogId));
        return instance.crawlDataLogId;
    }
    /**
     * Writes directly when dnFlags is zero or no manager is attached. Otherwise the old and new
     * values go to the state manager, which applies the change. Every non-key setter below repeats
     * this pattern with its own field number.
     */
    private static void dnSetcrawlDataLogId(Crawler_CrawlUrlExceptionTable instance, Long x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.crawlDataLogId = x;
        else
            instance.dnStateManager.setObjectField(instance, 0, instance.crawlDataLogId, x);
    }
    private static String dnGetcrawlUrl(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 1))
            return ( instance.dnStateManager.getStringField(instance, 1, instance.crawlUrl));
        return instance.crawlUrl;
    }
    private static void dnSetcrawlUrl(Crawler_CrawlUrlExceptionTable instance, String x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.crawlUrl = x;
        else
            instance.dnStateManager.setStringField(instance, 1, instance.crawlUrl, x);
    }
    private static Date dnGetcreateDate(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 2))
            return ((Date) instance.dnStateManager.getObjectField(instance, 2, instance.createDate));
        return instance.createDate;
    }
    private static void dnSetcreateDate(Crawler_CrawlUrlExceptionTable instance, Date x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.createDate = x;
        else
            instance.dnStateManager.setObjectField(instance, 2, instance.createDate, x);
    }
    private static Integer dnGetexceptionTimes(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 3))
            return ((Integer) instance.dnStateManager.getObjectField(instance, 3, instance.exceptionTimes));
        return instance.exceptionTimes;
    }
    private static void dnSetexceptionTimes(Crawler_CrawlUrlExceptionTable instance, Integer x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.exceptionTimes = x;
        else
            instance.dnStateManager.setObjectField(instance, 3, instance.exceptionTimes, x);
    }
    private static Integer dnGetfetchTimes(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 4))
            return ((Integer) instance.dnStateManager.getObjectField(instance, 4, instance.fetchTimes));
        return instance.fetchTimes;
    }
    private static void dnSetfetchTimes(Crawler_CrawlUrlExceptionTable instance, Integer x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.fetchTimes = x;
        else
            instance.dnStateManager.setObjectField(instance, 4, instance.fetchTimes, x);
    }
    /**
     * Always returns the raw field; the key is never loaded lazily.
     */
    private static Long dnGetid(Crawler_CrawlUrlExceptionTable instance) {
        return instance.id;
    }
    /**
     * Checks only for a state manager, not dnFlags, so a managed object with dnFlags at zero still
     * reports key changes.
     */
    private static void dnSetid(Crawler_CrawlUrlExceptionTable instance, Long x) {
        if (instance.dnStateManager == null)
            instance.id = x;
        else
            instance.dnStateManager.setObjectField(instance, 5, instance.id, x);
    }
    private static Long dnGetoriginId(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 6))
            return ((Long) instance.dnStateManager.getObjectField(instance, 6, instance.originId));
        return instance.originId;
    }
    private static void dnSetoriginId(Crawler_CrawlUrlExceptionTable instance, Long x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.originId = x;
        else
            instance.dnStateManager.setObjectField(instance, 6, instance.originId, x);
    }
    private static String dnGetoriginalUrl(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 7))
            return ( instance.dnStateManager.getStringField(instance, 7, instance.originalUrl));
        return instance.originalUrl;
    }
    private static void dnSetoriginalUrl(Crawler_CrawlUrlExceptionTable instance, String x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.originalUrl = x;
        else
            instance.dnStateManager.setStringField(instance, 7, instance.originalUrl, x);
    }
    private static Long dnGetoriginalUrlId(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 8))
            return ((Long) instance.dnStateManager.getObjectField(instance, 8, instance.originalUrlId));
        return instance.originalUrlId;
    }
    private static void dnSetoriginalUrlId(Crawler_CrawlUrlExceptionTable instance, Long x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.originalUrlId = x;
        else
            instance.dnStateManager.setObjectField(instance, 8, instance.originalUrlId, x);
    }
    private static Integer dnGetpageTimes(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 9))
            return ((Integer) instance.dnStateManager.getObjectField(instance, 9, instance.pageTimes));
        return instance.pageTimes;
    }
    private static void dnSetpageTimes(Crawler_CrawlUrlExceptionTable instance, Integer x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.pageTimes = x;
        else
            instance.dnStateManager.setObjectField(instance, 9, instance.pageTimes, x);
    }
    private static Date dnGetretryDate(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 10))
            return ((Date) instance.dnStateManager.getObjectField(instance, 10, instance.retryDate));
        return instance.retryDate;
    }
    private static void dnSetretryDate(Crawler_CrawlUrlExceptionTable instance, Date x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.retryDate = x;
        else
            instance.dnStateManager.setObjectField(instance, 10, instance.retryDate, x);
    }
    private static Integer dnGetretryTimes(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 11))
            return ((Integer) instance.dnStateManager.getObjectField(instance, 11, instance.retryTimes));
        return instance.retryTimes;
    }
    private static void dnSetretryTimes(Crawler_CrawlUrlExceptionTable instance, Integer x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.retryTimes = x;
        else
            instance.dnStateManager.setObjectField(instance, 11, instance.retryTimes, x);
    }
    private static Long dnGetsiteId(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 12))
            return ((Long) instance.dnStateManager.getObjectField(instance, 12, instance.siteId));
        return instance.siteId;
    }
    private static void dnSetsiteId(Crawler_CrawlUrlExceptionTable instance, Long x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.siteId = x;
        else
            instance.dnStateManager.setObjectField(instance, 12, instance.siteId, x);
    }
    /**
     * Field 13 is the last managed field; a load check with a higher number would fall outside the
     * 14 registered fields.
     */
    private static Long dnGeturlHash(Crawler_CrawlUrlExceptionTable instance) {
        if (instance.dnFlags > 0 && instance.dnStateManager != null && !instance.dnStateManager.isLoaded(instance, 13))
            return ((Long) instance.dnStateManager.getObjectField(instance, 13, instance.urlHash));
        return instance.urlHash;
    }
    /**
     * Same pattern as the other setters, so urlHash changes on a managed object are seen by the
     * state manager.
     */
    private static void dnSeturlHash(Crawler_CrawlUrlExceptionTable instance, Long x) {
        if (instance.dnFlags == 0 || instance.dnStateManager == null)
            instance.urlHash = x;
        else
            instance.dnStateManager.setObjectField(instance, 13, instance.urlHash, x);
    }
}
