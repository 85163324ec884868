-- BAM database schema (PostgreSQL), applied statement by statement when the database is opened.
-- Timestamps hold UTC wall-clock values.

CREATE TABLE IF NOT EXISTS X4_OBJECT_IDS (
	UUID uuid PRIMARY KEY,
	OBJECT_TYPE varchar(255),
	CREATOR varchar(255),
	CREATED timestamp
);

CREATE TABLE IF NOT EXISTS X4_CASES (
	UUID uuid PRIMARY KEY,
	STATE varchar(255),
	CASE_DEF_UUID uuid,
	TECHNICALSTATE varchar(32),
	HOSTNAME varchar(255),
	PROCESSDEFINITION text,
	CLOSED_AT timestamp
);

CREATE TABLE IF NOT EXISTS X4_TASKS (
	UUID uuid PRIMARY KEY,
	CASE_UUID uuid,
	HUMAN_TASK_UUID uuid,
	STATE varchar(32),
	OWNER varchar(255),
	ASSIGNED_TYPE varchar(32),
	ASSIGNED_USER_GROUP varchar(255),
	DEADLINE timestamp,
	REMINDER timestamp,
	RESUBMISSION timestamp,
	COMPLETED timestamp,
	LOCKED timestamp,
	LOCKED_BY varchar(255),
	EXTERNAL_ACCESS boolean
);

CREATE TABLE IF NOT EXISTS X4_FEATURES (
	UUID uuid PRIMARY KEY,
	OBJECT_UUID uuid,
	FEATURE_DEF_UUID uuid,
	VALUE_STRING text,
	VALUE_INTEGER integer,
	VALUE_DECIMAL double precision,
	VALUE_BOOLEAN boolean,
	VALUE_DATETIME timestamp
);

CREATE TABLE IF NOT EXISTS X4_COMMENTS (
	UUID uuid PRIMARY KEY,
	OBJECT_UUID uuid,
	MESSAGE text,
	CREATOR varchar(255),
	CREATED timestamp
);

CREATE TABLE IF NOT EXISTS CASE_DOCUMENTS (
	UUID uuid PRIMARY KEY,
	CASE_UUID uuid,
	FILE_NAME varchar(1024),
	TITLE varchar(1024),
	ENCODING varchar(255),
	MIME_TYPE varchar(255),
	DATA bytea,
	CREATED_BY varchar(255),
	CREATED_ON timestamp,
	UPDATED_BY varchar(255),
	UPDATED_ON timestamp
);

-- legacy case definitions, only read and deleted by the migration on server start
CREATE TABLE IF NOT EXISTS X4_CASE_DEFINITIONS (
	UUID uuid PRIMARY KEY,
	URL text
);

CREATE TABLE IF NOT EXISTS X4_TASK_SAVEPOINTS (
	ID uuid PRIMARY KEY,
	CREATED timestamp,
	METADATA text,
	DATA bytea
);

CREATE TABLE IF NOT EXISTS X4_TIMER_EVENT_SAVEPOINTS (
	ID uuid PRIMARY KEY,
	CREATED timestamp,
	METADATA text,
	DATA bytea
);
