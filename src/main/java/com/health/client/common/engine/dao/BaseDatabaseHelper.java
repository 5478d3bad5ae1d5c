/*
 * Creates and upgrades the single SQLite database shared by the DAO classes, handing each
 * lifecycle event to every table's DAO in turn. Each DAO owns its own table's schema. Each DAO
 * also decides whether its table survives a version change. Raising DATABASE_VERSION makes SQLite
 * call onUpgrade on the next open. The call passes the stored version and this one.
 */
package com.health.client.common.engine.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDatabaseHelper extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "jalvofen.db";
	/**
	 * Moving from 1 to 2 keeps the file cache table. It drops and recreates the doctor and diary
	 * tables, because their DAOs rebuild whenever the versions differ.
	 */
	static final int DATABASE_VERSION = 2;
	
	public BaseDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a fresh database file, so every table listed here must be created here.
		FileCacheDao.Instance().onCreate(db);
		DoctorDao.getInstance().onCreate(db);
		WorkspaceDao.getInstance().onCreate(db);
		DiaryListDao.getInstance().onCreate(db);
		RehabItemDosageRangeDao.getInstance().onCreate(db);
		RehabItemParamRangeDao.getInstance().onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FileCacheDao.Instance().onUpgrade(db, oldVersion, newVersion);
		DoctorDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		WorkspaceDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		DiaryListDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		RehabItemDosageRangeDao.getInstance().onUpgrade(db, oldVersion, newVersion);
		RehabItemParamRangeDao.getInstance().onUpgrade(db, oldVersion, newVersion);
	}

}
