/*
 * Builds one DAO per table for a single session. Each DAO config from the master's map is cloned,
 * given an identity scope of the requested type and handed to a new DAO, which is then registered
 * under its entity class. The getters return these same DAO instances for the life of the session.
 * Configs, DAOs and registrations are listed in the same order in three blocks, and a new table
 * needs a line in each block.
 */
package com.android.mxt.db.tables;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 一个会话持有每个DAO，每个DAO有自己的identity scope
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig noteDaoConfig;
    private final DaoConfig privateMediaDaoConfig;
    private final DaoConfig passwordDaoConfig;
    private final DaoConfig mxtDaoConfig;
    private final DaoConfig emailDaoConfig;
    private final DaoConfig linkDaoConfig;
    private final DaoConfig appDaoConfig;
    private final DaoConfig adRuleDaoConfig;
    private final DaoConfig remindDaoConfig;
    private final DaoConfig remindMainDaoConfig;

    private final NoteDao noteDao;
    private final PrivateMediaDao privateMediaDao;
    private final PasswordDao passwordDao;
    private final MxtDao mxtDao;
    private final EmailDao emailDao;
    private final LinkDao linkDao;
    private final AppDao appDao;
    private final AdRuleDao adRuleDao;
    private final RemindDao remindDao;
    private final RemindMainDao remindMainDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the scope on a private copy, because the map belongs to DaoMaster and is
        // passed to every session it creates; scoping the shared config would make sessions share
        // cached entities. If DaoMaster did not register the DAO class, get returns null and clone
        // throws.
        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        privateMediaDaoConfig = daoConfigMap.get(PrivateMediaDao.class).clone();
        privateMediaDaoConfig.initIdentityScope(type);

        passwordDaoConfig = daoConfigMap.get(PasswordDao.class).clone();
        passwordDaoConfig.initIdentityScope(type);

        mxtDaoConfig = daoConfigMap.get(MxtDao.class).clone();
        mxtDaoConfig.initIdentityScope(type);

        emailDaoConfig = daoConfigMap.get(EmailDao.class).clone();
        emailDaoConfig.initIdentityScope(type);

        linkDaoConfig = daoConfigMap.get(LinkDao.class).clone();
        linkDaoConfig.initIdentityScope(type);

        appDaoConfig = daoConfigMap.get(AppDao.class).clone();
        appDaoConfig.initIdentityScope(type);

        adRuleDaoConfig = daoConfigMap.get(AdRuleDao.class).clone();
        adRuleDaoConfig.initIdentityScope(type);

        remindDaoConfig = daoConfigMap.get(RemindDao.class).clone();
        remindDaoConfig.initIdentityScope(type);

        remindMainDaoConfig = daoConfigMap.get(RemindMainDao.class).clone();
        remindMainDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, because a greenDAO DAO takes the
        // identity scope from its config when it is constructed.
        noteDao = new NoteDao(noteDaoConfig, this);
        privateMediaDao = new PrivateMediaDao(privateMediaDaoConfig, this);
        passwordDao = new PasswordDao(passwordDaoConfig, this);
        mxtDao = new MxtDao(mxtDaoConfig, this);
        emailDao = new EmailDao(emailDaoConfig, this);
        linkDao = new LinkDao(linkDaoConfig, this);
        appDao = new AppDao(appDaoConfig, this);
        adRuleDao = new AdRuleDao(adRuleDaoConfig, this);
        remindDao = new RemindDao(remindDaoConfig, this);
        remindMainDao = new RemindMainDao(remindMainDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic calls, such as insert or
        // load given an entity or class, reach the right table.
        registerDao(Note.class, noteDao);
        registerDao(PrivateMedia.class, privateMediaDao);
        registerDao(Password.class, passwordDao);
        registerDao(Mxt.class, mxtDao);
        registerDao(Email.class, emailDao);
        registerDao(Link.class, linkDao);
        registerDao(App.class, appDao);
        registerDao(AdRule.class, adRuleDao);
        registerDao(Remind.class, remindDao);
        registerDao(RemindMain.class, remindMainDao);
    }

    /**
     * Returns the DAO built in the constructor; every call in this session gets the same instance.
     */
    public NoteDao getNoteDao() {
        return noteDao;
    }

    public PrivateMediaDao getPrivateMediaDao() {
        return privateMediaDao;
    }

    public PasswordDao getPasswordDao() {
        return passwordDao;
    }

    public MxtDao getMxtDao() {
        return mxtDao;
    }

    public EmailDao getEmailDao() {
        return emailDao;
    }

    public LinkDao getLinkDao() {
        return linkDao;
    }

    public AppDao getAppDao() {
        return appDao;
    }

    public AdRuleDao getAdRuleDao() {
        return adRuleDao;
    }

    public RemindDao getRemindDao() {
        return remindDao;
    }

    public RemindMainDao getRemindMainDao() {
        return remindMainDao;
    }
}
