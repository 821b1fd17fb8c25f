-- Schema of the Look and Learn content database (database.DBLooknLearn), made on first start.
-- Shipped empty: chapters, topics and media rows come from the e-learning updates.
-- One statement per ";"; lines starting with "--" are skipped.

CREATE TABLE IF NOT EXISTS [ChapterMaster] (
    [ChapterID] INTEGER PRIMARY KEY,
    [ChapterName] TEXT,
    [ChapterNumber] INTEGER,
    [SubjectStandardID] INTEGER,
    [ChapterVersion] INTEGER DEFAULT 1
);

CREATE TABLE IF NOT EXISTS [TopicMaster] (
    [TopicID] INTEGER PRIMARY KEY,
    [ChapterID] INTEGER,
    [TopicName] TEXT,
    [TopicNumber] INTEGER,
    [IsActive] INTEGER,
    [TopicImg] TEXT DEFAULT ''
);

CREATE TABLE IF NOT EXISTS [SubTopicMaster] (
    [STMSubTopicID] INTEGER PRIMARY KEY,
    [STMSubTopicName] TEXT,
    [STMSubTopicNo] INTEGER,
    [STMTopicID] INTEGER,
    [IsActive] INTEGER
);

-- MFExtension: '.mp4' video, '.swf' game. MFPath is relative to the data folder and may hold
-- backslashes. MFSubTopicID 0 = the file belongs to the topic itself.
CREATE TABLE IF NOT EXISTS [MediaFileMaster] (
    [MFID] INTEGER PRIMARY KEY,
    [FCID] INTEGER,
    [FileCategory] INTEGER,
    [FileLength] INTEGER,
    [FileType] INTEGER,
    [MFChapterID] INTEGER,
    [MFExtension] TEXT,
    [MFIsActive] INTEGER,
    [MFOriginalName] TEXT,
    [MFPath] TEXT,
    [MFSequence] INTEGER,
    [MFSubTopicID] INTEGER,
    [MFSystemName] TEXT,
    [MFTopicID] INTEGER,
    [StandardSubjectMapID] INTEGER,
    [isUpdated] INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS [SubjectStandardMapping] (
    [SubjectStandardMapId] INTEGER,
    [BMSId] INTEGER
);

CREATE TABLE IF NOT EXISTS [QuestionMaster] (
    [QuestionID] INTEGER,
    [QuestionType] INTEGER,
    [QuestionMarks] INTEGER,
    [TopicID] INTEGER
);

CREATE TABLE IF NOT EXISTS [eLearningUpdateVersionEntry] (
    [Version] INTEGER,
    [SSMId] INTEGER,
    [IsActive] INTEGER
);

-- The next three as LevelSelectionActivity creates them.
CREATE TABLE IF NOT EXISTS [ELVersionMaster] (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    [VersionID] INTEGER,
    [SSMId] INTEGER,
    [updated] INTEGER DEFAULT 0
);

CREATE TABLE IF NOT EXISTS [VersionMaster] (
    [id] INTEGER PRIMARY KEY AUTOINCREMENT,
    [SSMappingID] INTEGER,
    [DataVersion] INTEGER
);

CREATE TABLE IF NOT EXISTS [DataVersionDetail] (
    [id] INTEGER PRIMARY KEY AUTOINCREMENT,
    [VersionID] INTEGER,
    [chapterId] INTEGER,
    [url] TEXT,
    [updated] INTEGER DEFAULT 0
);
