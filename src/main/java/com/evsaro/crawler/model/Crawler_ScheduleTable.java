/*
 * Maps one persistent schedule row to a JDO entity and routes its getter and setter calls through
 * DataNucleus state management. Each public accessor calls a private static dnGet or dnSet helper.
 * That helper either touches the Java field directly or, once a StateManager is attached and
 * dnFlags allows it, asks that manager to load the value or record the change. The StateManager
 * loads and flushes data by calling dnReplaceField and dnProvideField with field numbers 0 to 12,
 * which follow the alphabetical order in __dnFieldNamesInit. The static initializer builds the
 * metadata arrays and registers the class with EnhancementHelper.
 */
package com.evsaro.crawler.model;

import com.evsaro.common.datastore.PrimaryKeyed;

import java.util.Date;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

import org.datanucleus.enhancement.ExecutionContextReference;
import org.datanucleus.enhancement.Persistable;
import org.datanucleus.enhancement.StateManager;
import org.datanucleus.enhancer.EnhancementHelper;
import org.datanucleus.identity.LongId;

/**
 * Application identity with the single Long key means object ids are LongId instances built from
 * id, as dnNewObjectIdInstance shows.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION)
public class Crawler_ScheduleTable implements PrimaryKeyed, Persistable {

    /**
     * Assigned by the database on insert through the IDENTITY strategy. It is field number 2 in
     * the managed-field order.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;

    /**
     * Declared as VARCHAR(30); field number 10 in the managed-field order.
     */
    @Persistent
    @Column(jdbcType = "VARCHAR", length = 30)
    private String taskName;

    /**
     * Declared as VARCHAR(100) and kept as a plain string; nothing in this class parses it. Field
     * number 7.
     */
    @Persistent
    @Column(jdbcType = "VARCHAR", length = 100)
    private String scheduleTime;

    /**
     * Field number 3. It is stored separately from lastTimeMillis, and setting one never changes
     * the other.
     */
    @Persistent
    private Date lastTime;

    @Persistent
    private Long siteId;

    @Persistent
    private Integer runMode;

    /**
     * Declared as VARCHAR(4); field number 9.
     */
    @Persistent
    @Column(jdbcType = "VARCHAR", length = 4)
    private String status;

    @Persistent
    private Date createDate;

    @Persistent
    private Date updateDate;

    /**
     * Declared as VARCHAR(5); field number 11. The multi-argument constructor leaves it null.
     */
    @Persistent
    @Column(jdbcType = "VARCHAR", length = 5)
    private String type;

    /**
     * Declared as VARCHAR(250); field number 1.
     */
    @Persistent
    @Column(jdbcType = "VARCHAR", length = 250)
    private String desc;

    /**
     * dnNewInstance and the static initializer create instances through this no-argument
     * constructor.
     */
    public Crawler_ScheduleTable() {
    }

    /**
     * Assigns fields directly rather than through the setters, which works because a freshly
     * constructed object has no StateManager. type, desc, nextTime and lastTimeMillis stay null.
     */
    public Crawler_ScheduleTable(Long id, String taskName, String scheduleTime, Date lastTime, Long siteId, String status, Date createDate, Date updateDate, Integer runMode) {
        this.id = id;
        this.taskName = taskName;
        this.scheduleTime = scheduleTime;
        this.lastTime = lastTime;
        this.siteId = siteId;
        this.status = status;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.runMode = runMode;
    }

    /**
     * Like every getter below except getId, this delegates to a helper that may fetch the value
     * lazily from the StateManager. The helper's index 9 must match "status" in
     * __dnFieldNamesInit.
     */
    public String getStatus() {
        return Crawler_ScheduleTable.dnGetstatus(this);
    }

    /**
     * Goes through dnSetstatus so that an attached StateManager is told of the old and new value,
     * instead of the field changing unseen.
     */
    public void setStatus(String status) {
        Crawler_ScheduleTable.dnSetstatus(this, status);
    }

    public Long getSiteId() {
        return Crawler_ScheduleTable.dnGetsiteId(this);
    }

    public void setSiteId(Long siteId) {
        Crawler_ScheduleTable.dnSetsiteId(this, siteId);
    }

    /**
     * Reads id with no StateManager check, because dnGetid returns the field directly.
     */
    public Long getId() {
        return Crawler_ScheduleTable.dnGetid(this);
    }

    /**
     * A key change on a managed object is handed to the StateManager whenever one is attached,
     * whatever dnFlags holds.
     */
    public void setId(Long id) {
        Crawler_ScheduleTable.dnSetid(this, id);
    }

    public String getTaskName() {
        return Crawler_ScheduleTable.dnGettaskName(this);
    }

    public void setTaskName(String taskName) {
        Crawler_ScheduleTable.dnSettaskName(this, taskName);
    }

    public String getScheduleTime() {
        return Crawler_ScheduleTable.dnGetscheduleTime(this);
    }

    public void setScheduleTime(String scheduleTime) {
        Crawler_ScheduleTable.dnSetscheduleTime(this, scheduleTime);
    }

    public Date getLastTime() {
        return Crawler_ScheduleTable.dnGetlastTime(this);
    }

    public void setLastTime(Date lastTime) {
        Crawler_ScheduleTable.dnSetlastTime(this, lastTime);
    }

    public Date getCreateDate() {
        return Crawler_ScheduleTable.dnGetcreateDate(this);
    }

    public void setCreateDate(Date createDate) {
        Crawler_ScheduleTable.dnSetcreateDate(this, createDate);
    }

    public Date getUpdateDate() {
        return Crawler_ScheduleTable.dnGetupdateDate(this);
    }

    public void setUpdateDate(Date updateDate) {
        Crawler_ScheduleTable.dnSetupdateDate(this, updateDate);
    }

    public String getType() {
        return Crawler_ScheduleTable.dnGettype(this);
    }

    public void setType(String type) {
        Crawler_ScheduleTable.dnSettype(this, type);
    }

    public String getDesc() {
        return Crawler_ScheduleTable.dnGetdesc(this);
    }

    public void setDesc(String desc) {
        Crawler_ScheduleTable.dnSetdesc(this, desc);
    }

    public Integer getRunMode() {
        return Crawler_ScheduleTable.dnGetrunMode(this);
    }

    public void setRunMode(Integer runMode) {
        Crawler_ScheduleTable.dnSetrunMode(this, runMode);
    }

    /**
     * Field number 5. It is a Long, unlike the Date-typed lastTime.
     */
    @Persistent
    private Long nextTime;
    /**
     * Field number 4.
     */
    @Persistent
    private Long lastTimeMillis;

    public Long getNextTime() {
        return Crawler_ScheduleTable.dnGetnextTime(this);
    }

    public void setNextTime(Long nextTime) {
        Crawler_ScheduleTable.dnSetnextTime(this,nextTime);
    }

    public Long getLastTimeMillis() {
        return Crawler_ScheduleTable.dnGetlastTimeMillis(this);
    }

    public void setLastTimeMillis(Long lastTimeMillis) {
        Crawler_ScheduleTable.dnSetlastTimeMillis(this,lastTimeMillis);
    }

    /**
     * Implements PrimaryKeyed with the raw id field, so it returns null for an object whose id has
     * not been set or assigned.
     */
    @Override
    public Object primaryKey() {
        return Crawler_ScheduleTable.dnGetid(this);
    }

    /**
     * Holds one flag byte per managed field, indexed like dnFieldNames, and is passed to
     * EnhancementHelper.registerClass.
     */
    private static final byte[] dnFieldFlags;
    private static final Class dnPersistableSuperclass;
    /**
     * Declared types of the managed fields, in field-number order.
     */
    private static final Class[] dnFieldTypes;
    /**
     * The attached StateManager, or null while the object is unmanaged. Being transient, it is not
     * serialized with the row data.
     */
    protected transient StateManager dnStateManager;
    /**
     * Gates the field helpers. Getters consult the StateManager only when this is positive, and
     * setters only when it is nonzero. It is set to 1 on attach and to 0 on clone.
     */
    protected transient byte dnFlags;
    /**
     * Always 0, so this class's field numbers start at 0 with no offset from a persistable
     * superclass.
     */
    private static final int dnInheritedFieldCount;
    /**
     * Alphabetical field names; each position is the field number used by every switch and helper
     * in this class.
     */
    private static final String[] dnFieldNames;

    static {
        // Order matters: the arrays and the count must be assigned before registerClass reads
        // them, because static finals are still null until their line runs.
        dnFieldNames = __dnFieldNamesInit();
        dnFieldTypes = __dnFieldTypesInit();
        dnFieldFlags = __dnFieldFlagsInit();
        dnInheritedFieldCount = Crawler_ScheduleTable.__dnGetInheritedFieldCount();
        dnPersistableSuperclass = __dnPersistableSuperclassInit();
        // Registers the metadata together with a throwaway instance, which the no-argument
        // constructor leaves without a StateManager.
        EnhancementHelper.registerClass(___dn$loadClass("com.evsaro.crawler.model.Crawler_ScheduleTable"), dnFieldNames, dnFieldTypes, dnFieldFlags, dnPersistableSuperclass, new Crawler_ScheduleTable());
    }

    /**
     * Feeds the key from a LongId into field 2 (id) of the consumer. Any other oid, including
     * null, fails the instanceof test and throws ClassCastException.
     */
    public void dnCopyKeyFieldsFromObjectId(Persistable.ObjectIdFieldConsumer fc, Object oid) {
        if(fc == null) {
            throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
        } else if(!(oid instanceof LongId)) {
            throw new ClassCastException("oid is not instanceof org.datanucleus.identity.LongId");
        } else {
            fc.storeObjectField(2, ((LongId)oid).getKey());
        }
    }

    /**
     * Writes the key straight into id, bypassing dnSetid; dnNewInstance(sm, oid) uses this to
     * build an object for a known identity. A null oid also throws.
     */
    protected void dnCopyKeyFieldsFromObjectId(Object oid) {
        if(!(oid instanceof LongId)) {
            throw new ClassCastException("key class is not org.datanucleus.identity.LongId or null");
        } else {
            this.id = ((LongId)oid).getKey();
        }
    }

    /**
     * Both overloads always throw, because with single-field LongId identity the id object is
     * built from id by dnNewObjectIdInstance rather than filled in.
     */
    public void dnCopyKeyFieldsToObjectId(Object oid) {
        throw new JDOFatalInternalException("It\'s illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    public void dnCopyKeyFieldsToObjectId(Persistable.ObjectIdFieldSupplier fs, Object oid) {
        throw new JDOFatalInternalException("It\'s illegal to call dnCopyKeyFieldsToObjectId for a class with single-field identity.");
    }

    /**
     * Returns null when no StateManager is attached. The status queries below follow the same rule
     * and return false in that case.
     */
    public final Object dnGetObjectId() {
        return this.dnStateManager != null?this.dnStateManager.getObjectId(this):null;
    }

    public final Object dnGetVersion() {
        return this.dnStateManager != null?this.dnStateManager.getVersion(this):null;
    }

    /**
     * Does nothing for an unmanaged object; otherwise the StateManager prepares the instance
     * before serialization.
     */
    protected final void dnPreSerialize() {
        if(this.dnStateManager != null) {
            this.dnStateManager.preSerialize(this);
        }

    }

    public final ExecutionContextReference dnGetExecutionContext() {
        return this.dnStateManager != null?this.dnStateManager.getExecutionContext(this):null;
    }

    public final StateManager dnGetStateManager() {
        return this.dnStateManager;
    }

    public final Object dnGetTransactionalObjectId() {
        return this.dnStateManager != null?this.dnStateManager.getTransactionalObjectId(this):null;
    }

    public final boolean dnIsDeleted() {
        return this.dnStateManager != null?this.dnStateManager.isDeleted(this):false;
    }

    public final boolean dnIsDirty() {
        return this.dnStateManager != null?this.dnStateManager.isDirty(this):false;
    }

    public final boolean dnIsNew() {
        return this.dnStateManager != null?this.dnStateManager.isNew(this):false;
    }

    public final boolean dnIsPersistent() {
        return this.dnStateManager != null?this.dnStateManager.isPersistent(this):false;
    }

    public final boolean dnIsTransactional() {
        return this.dnStateManager != null?this.dnStateManager.isTransactional(this):false;
    }

    /**
     * Ignored when no StateManager is attached, so calling it on an unmanaged object has no
     * effect.
     */
    public void dnMakeDirty(String fieldName) {
        if(this.dnStateManager != null) {
            this.dnStateManager.makeDirty(this, fieldName);
        }

    }

    /**
     * Wraps the current id value with this class as the target, so id should be set before calling
     * it.
     */
    public Object dnNewObjectIdInstance() {
        return new LongId(this.getClass(), this.id);
    }

    /**
     * A String key goes to the String LongId constructor, and anything else is cast to Long, so
     * other types throw ClassCastException. For example, 42L gives a LongId with key 42.
     */
    public Object dnNewObjectIdInstance(Object o) {
        if(o == null) {
            throw new IllegalArgumentException("key is null");
        } else {
            return !(o instanceof String)?new LongId(this.getClass(), (Long)o):new LongId(this.getClass(), (String)o);
        }
    }

    /**
     * Walks the array from last to first, so {2, 9} provides field 9 and then field 2. Each call
     * needs an attached StateManager, or dnProvideField throws.
     */
    public final void dnProvideFields(int[] fieldNos) {
        if(fieldNos == null) {
            throw new IllegalArgumentException("argment is null");
        } else {
            for(int i = fieldNos.length - 1; i >= 0; --i) {
                this.dnProvideField(fieldNos[i]);
            }

        }
    }

    /**
     * Walks forward, so {2, 9} replaces id and then status. An empty array does nothing.
     */
    public final void dnReplaceFields(int[] fieldNos) {
        if(fieldNos == null) {
            throw new IllegalArgumentException("argument is null");
        } else {
            int i = 0;

            for(int c = fieldNos.length; i < c; ++i) {
                this.dnReplaceField(fieldNos[i]);
            }

        }
    }

    /**
     * Refreshes dnFlags from the StateManager; the value is left as it is when the object is
     * unmanaged.
     */
    public final void dnReplaceFlags() {
        if(this.dnStateManager != null) {
            this.dnFlags = this.dnStateManager.replacingFlags(this);
        }

    }

    /**
     * Synchronized so that two threads cannot attach managers at once. An attached manager decides
     * the handover and returns the manager to keep. A first attach is checked by
     * EnhancementHelper, and dnFlags becomes 1 so the field helpers start delegating.
     */
    public final synchronized void dnReplaceStateManager(StateManager sm) {
        if(this.dnStateManager != null) {
            this.dnStateManager = this.dnStateManager.replacingStateManager(this, sm);
        } else {
            EnhancementHelper.checkAuthorizedStateManager(sm);
            this.dnStateManager = sm;
            this.dnFlags = 1;
        }

    }

    /**
     * Always false: the class carries no detached state.
     */
    public boolean dnIsDetached() {
        return false;
    }

    /**
     * Builds a managed instance directly, setting dnFlags to 1 without going through
     * dnReplaceStateManager or its authorization check.
     */
    public Persistable dnNewInstance(StateManager sm) {
        Crawler_ScheduleTable result = new Crawler_ScheduleTable();
        result.dnFlags = 1;
        result.dnStateManager = sm;
        return result;
    }

    /**
     * Same as the single-argument form, then copies the key from oid into id. A non-LongId oid
     * throws ClassCastException after the object has been created.
     */
    public Persistable dnNewInstance(StateManager sm, Object oid) {
        Crawler_ScheduleTable result = new Crawler_ScheduleTable();
        result.dnFlags = 1;
        result.dnStateManager = sm;
        result.dnCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * The StateManager calls this to push a value into the field chosen by number 0 to 12, as
     * listed in __dnFieldNamesInit. String fields use the string callback, and the others use the
     * object callback with a cast. For example, index 9 stores the result of replacingStringField
     * in status.
     */
    public void dnReplaceField(int index) {
        if(this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        } else {
            switch(index) {
                case 0:
                    this.createDate = (Date)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 1:
                    this.desc = this.dnStateManager.replacingStringField(this, index);
                    return;
                case 2:
                    this.id = (Long)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 3:
                    this.lastTime = (Date)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 4:
                    this.lastTimeMillis = (Long)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 5:
                    this.nextTime = (Long)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 6:
                    this.runMode = (Integer)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 7:
                    this.scheduleTime = this.dnStateManager.replacingStringField(this, index);
                    return;
                case 8:
                    this.siteId = (Long)this.dnStateManager.replacingObjectField(this, index);
                    return;
                case 9:
                    this.status = this.dnStateManager.replacingStringField(this, index);
                    return;
                case 10:
                    this.taskName = this.dnStateManager.replacingStringField(this, index);
                    return;
                case 11:
                    this.type = this.dnStateManager.replacingStringField(this, index);
                    return;
                case 12:
                    this.updateDate = (Date)this.dnStateManager.replacingObjectField(this, index);
                    return;
                default:
                    // Any index outside 0 to 12 throws. Adding a persistent field therefore means
                    // extending every switch, the init arrays and dnGetManagedFieldCount together.
                    throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
            }
        }
    }

    /**
     * The reverse of dnReplaceField: hands the current raw field value to the StateManager. It
     * reads the fields directly, so no lazy load is triggered.
     */
    public void dnProvideField(int index) {
        if(this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        } else {
            switch(index) {
                case 0:
                    this.dnStateManager.providedObjectField(this, index, this.createDate);
                    return;
                case 1:
                    this.dnStateManager.providedStringField(this, index, this.desc);
                    return;
                case 2:
                    this.dnStateManager.providedObjectField(this, index, this.id);
                    return;
                case 3:
                    this.dnStateManager.providedObjectField(this, index, this.lastTime);
                    return;
                case 4:
                    this.dnStateManager.providedObjectField(this, index, this.lastTimeMillis);
                    return;
                case 5:
                    this.dnStateManager.providedObjectField(this, index, this.nextTime);
                    return;
                case 6:
                    this.dnStateManager.providedObjectField(this, index, this.runMode);
                    return;
                case 7:
                    this.dnStateManager.providedStringField(this, index, this.scheduleTime);
                    return;
                case 8:
                    this.dnStateManager.providedObjectField(this, index, this.siteId);
                    return;
                case 9:
                    this.dnStateManager.providedStringField(this, index, this.status);
                    return;
                case 10:
                    this.dnStateManager.providedStringField(this, index, this.taskName);
                    return;
                case 11:
                    this.dnStateManager.providedStringField(this, index, this.type);
                    return;
                case 12:
                    this.dnStateManager.providedObjectField(this, index, this.updateDate);
                    return;
                default:
                    throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
            }
        }
    }

    /**
     * Copies one raw field from obj without any StateManager calls. A null obj throws
     * NullPointerException.
     */
    protected final void dnCopyField(Crawler_ScheduleTable obj, int index) {
        switch(index) {
            case 0:
                this.createDate = obj.createDate;
                return;
            case 1:
                this.desc = obj.desc;
                return;
            case 2:
                this.id = obj.id;
                return;
            case 3:
                this.lastTime = obj.lastTime;
                return;
            case 4:
                this.lastTimeMillis = obj.lastTimeMillis;
                return;
            case 5:
                this.nextTime = obj.nextTime;
                return;
            case 6:
                this.runMode = obj.runMode;
                return;
            case 7:
                this.scheduleTime = obj.scheduleTime;
                return;
            case 8:
                this.siteId = obj.siteId;
                return;
            case 9:
                this.status = obj.status;
                return;
            case 10:
                this.taskName = obj.taskName;
                return;
            case 11:
                this.type = obj.type;
                return;
            case 12:
                this.updateDate = obj.updateDate;
                return;
            default:
                throw new IllegalArgumentException(new StringBuffer("out of field index :").append(index).toString());
        }
    }

    /**
     * Checks run in this order: missing StateManager, null array, wrong type, then different
     * StateManagers. Copies therefore happen only between objects held by the same manager.
     */
    public void dnCopyFields(Object obj, int[] index) {
        if(this.dnStateManager == null) {
            throw new IllegalStateException("state manager is null");
        } else if(index == null) {
            throw new IllegalStateException("fieldNumbers is null");
        } else if(!(obj instanceof Crawler_ScheduleTable)) {
            throw new IllegalArgumentException("object is not an object of type com.evsaro.crawler.model.Crawler_ScheduleTable");
        } else {
            Crawler_ScheduleTable other = (Crawler_ScheduleTable)obj;
            if(this.dnStateManager != other.dnStateManager) {
                throw new IllegalArgumentException("state managers do not match");
            } else {
                // Copies from the last index down. For an empty array, i starts at -1 and the
                // guard skips the loop.
                int i = index.length - 1;
                if(i >= 0) {
                    do {
                        this.dnCopyField(other, index[i]);
                    } while(--i >= 0);
                }

            }
        }
    }

    private static final String[] __dnFieldNamesInit() {
        // The names are in alphabetical order, not declaration order, and the switches above use
        // exactly this order.
        return new String[]{"createDate", "desc", "id", "lastTime", "lastTimeMillis", "nextTime", "runMode", "scheduleTime", "siteId", "status", "taskName", "type", "updateDate"};
    }

    private static final Class[] __dnFieldTypesInit() {
        // Types in the same order as the names; for example, position 6 is Integer for runMode.
        return new Class[]{___dn$loadClass("java.util.Date"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.util.Date"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.Integer"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.Long"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.lang.String"), ___dn$loadClass("java.util.Date")};
    }

    private static final byte[] __dnFieldFlagsInit() {
        // One entry per field in name order, so the array length stays at 13.
        return new byte[]{21, 21, 24, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21};
    }

    protected static int __dnGetInheritedFieldCount() {
        return 0;
    }

    /**
     * Must equal the length of the metadata arrays and the number of switch cases.
     */
    protected static int dnGetManagedFieldCount() {
        return 13;
    }

    /**
     * There is no persistable superclass to register.
     */
    private static Class __dnPersistableSuperclassInit() {
        return null;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so a failure during static initialization
     * surfaces as an Error.
     */
    public static Class ___dn$loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Clones with Object.clone, then clears dnFlags and dnStateManager, so the copy reads and
     * writes its own fields directly.
     */
    private Object dnSuperClone() throws CloneNotSupportedException {
        Crawler_ScheduleTable result = (Crawler_ScheduleTable)super.clone();
        result.dnFlags = 0;
        result.dnStateManager = null;
        return result;
    }

    /**
     * This is the lazy-load pattern the getters share. Only when dnFlags is positive, a
     * StateManager is attached and field 0 is not yet loaded does it ask the manager, passing the
     * current value; otherwise it returns the field. For example, dnFlags 1 with createDate
     * unloaded fetches the value through getObjectField.
     */
    private static Date dnGetcreateDate(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 0)?(Date)table.dnStateManager.getObjectField(table, 0, table.createDate):table.createDate;
    }

    /**
     * Setters test dnFlags != 0, unlike the getters' > 0, so a negative flag still routes writes
     * through the StateManager.
     */
    private static void dnSetcreateDate(Crawler_ScheduleTable table, Date createDate) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setObjectField(table, 0, table.createDate, createDate);
        } else {
            table.createDate = createDate;
        }
    }

    private static String dnGetdesc(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 1)?table.dnStateManager.getStringField(table, 1, table.desc):table.desc;
    }

    private static void dnSetdesc(Crawler_ScheduleTable table, String desc) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setStringField(table, 1, table.desc, desc);
        } else {
            table.desc = desc;
        }
    }

    /**
     * Reads id directly; no load check is made for the key field.
     */
    private static Long dnGetid(Crawler_ScheduleTable table) {
        return table.id;
    }

    /**
     * Tests only for a StateManager, not dnFlags, so even with dnFlags 0 a managed object's id
     * change goes to setObjectField with the old and new values.
     */
    private static void dnSetid(Crawler_ScheduleTable table, Long id) {
        if(table.dnStateManager == null) {
            table.id = id;
        } else {
            table.dnStateManager.setObjectField(table, 2, table.id, id);
        }
    }

    /**
     * Same pattern with field number 3, which must stay aligned with "lastTime" in dnFieldNames.
     */
    private static Date dnGetlastTime(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 3)?(Date)table.dnStateManager.getObjectField(table, 3, table.lastTime):table.lastTime;
    }

    private static void dnSetlastTime(Crawler_ScheduleTable table, Date lastTime) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setObjectField(table, 3, table.lastTime, lastTime);
        } else {
            table.lastTime = lastTime;
        }
    }

    private static Long dnGetlastTimeMillis(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 4)?(Long)table.dnStateManager.getObjectField(table, 4, table.lastTimeMillis):table.lastTimeMillis;
    }

    private static void dnSetlastTimeMillis(Crawler_ScheduleTable table, Long lastTimeMillis) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setObjectField(table, 4, table.lastTimeMillis, lastTimeMillis);
        } else {
            table.lastTimeMillis = lastTimeMillis;
        }
    }

    private static Long dnGetnextTime(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 5)?(Long)table.dnStateManager.getObjectField(table, 5, table.nextTime):table.nextTime;
    }

    private static void dnSetnextTime(Crawler_ScheduleTable table, Long nextTime) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setObjectField(table, 5, table.nextTime, nextTime);
        } else {
            table.nextTime = nextTime;
        }
    }

    private static Integer dnGetrunMode(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 6)?(Integer)table.dnStateManager.getObjectField(table, 6, table.runMode):table.runMode;
    }

    private static void dnSetrunMode(Crawler_ScheduleTable table, Integer runMode) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setObjectField(table, 6, table.runMode, runMode);
        } else {
            table.runMode = runMode;
        }
    }

    /**
     * Field number 7 must match "scheduleTime" at position 7 of dnFieldNames; a mismatch would
     * load or record the wrong field.
     */
    private static String dnGetscheduleTime(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 7)?table.dnStateManager.getStringField(table, 7, table.scheduleTime):table.scheduleTime;
    }

    private static void dnSetscheduleTime(Crawler_ScheduleTable table, String scheduleTime) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setStringField(table, 7, table.scheduleTime, scheduleTime);
        } else {
            table.scheduleTime = scheduleTime;
        }
    }

    private static Long dnGetsiteId(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 8)?(Long)table.dnStateManager.getObjectField(table, 8, table.siteId):table.siteId;
    }

    private static void dnSetsiteId(Crawler_ScheduleTable table, Long siteId) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setObjectField(table, 8, table.siteId, siteId);
        } else {
            table.siteId = siteId;
        }
    }

    private static String dnGetstatus(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 9)?table.dnStateManager.getStringField(table, 9, table.status):table.status;
    }

    private static void dnSetstatus(Crawler_ScheduleTable table, String status) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setStringField(table, 9, table.status, status);
        } else {
            table.status = status;
        }
    }

    private static String dnGettaskName(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 10)?table.dnStateManager.getStringField(table, 10, table.taskName):table.taskName;
    }

    private static void dnSettaskName(Crawler_ScheduleTable table, String taskName) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setStringField(table, 10, table.taskName, taskName);
        } else {
            table.taskName = taskName;
        }
    }

    private static String dnGettype(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 11)?table.dnStateManager.getStringField(table, 11, table.type):table.type;
    }

    private static void dnSettype(Crawler_ScheduleTable table, String type) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setStringField(table, 11, table.type, type);
        } else {
            table.type = type;
        }
    }

    /**
     * Field 12, the last managed field.
     */
    private static Date dnGetupdateDate(Crawler_ScheduleTable table) {
        return table.dnFlags > 0 && table.dnStateManager != null && !table.dnStateManager.isLoaded(table, 12)?(Date)table.dnStateManager.getObjectField(table, 12, table.updateDate):table.updateDate;
    }

    private static void dnSetupdateDate(Crawler_ScheduleTable table, Date updateDate) {
        if(table.dnFlags != 0 && table.dnStateManager != null) {
            table.dnStateManager.setObjectField(table, 12, table.updateDate, updateDate);
        } else {
            table.updateDate = updateDate;
        }
    }
}
