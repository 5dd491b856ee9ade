-- Tables of the message server. The names are the defaults of the welredex.qa.db.repository.*
-- properties. Columns are the bean properties in lower case (see welredex.message.MessageBean).
-- H2 runs this file each time a connection opens
-- (jdbc:h2:mem:NAME;MODE=DB2;DEFAULT_ESCAPE=;INIT=RUNSCRIPT FROM 'classpath:schema.sql'),
-- so every statement may run again. The repositories delete with a correlation name, so their
-- properties must hold db.deleteCorrNameVariation=1 (any value but ASA).

-- The messages (welredex.qa.db.repository.message).
create table if not exists ml_qa_repository (
    msgid       varchar(128) not null primary key,
    seqno       bigint,
    destination varchar(255),
    originator  varchar(255),
    priority    integer,
    expires     timestamp,
    props       blob,
    kind        integer,
    content     blob,
    contentsize integer,
    totalchunks integer,
    mluser      varchar(128),
    status      varchar(32),
    statustime  timestamp,
    uploaded    integer
);
create index if not exists ml_qa_repository_dest on ml_qa_repository (destination);
create index if not exists ml_qa_repository_orig on ml_qa_repository (originator);
create index if not exists ml_qa_repository_prio on ml_qa_repository (priority desc, seqno);

-- Message properties that rules read (welredex.qa.db.repository.msgprop); they go with their
-- message.
create table if not exists ml_qa_repository_props (
    msgid       varchar(128) not null references ml_qa_repository (msgid) on delete cascade,
    name        varchar(128) not null,
    stringval   varchar(1000),
    primary key (msgid, name)
);

-- Properties that apply to every message (welredex.qa.db.repository.globalprop).
create table if not exists ml_qa_global_props (
    name        varchar(128) not null primary key,
    stringval   varchar(1000)
);

-- Messages staged for or from a user (welredex.qa.db.repository.msgStaging). The server stages
-- no props, content or totalchunks; a client's upload brings them and the server reads them.
create table if not exists ml_qa_repository_staging (
    msgid       varchar(128) not null primary key,
    seqno       bigint,
    destination varchar(255),
    originator  varchar(255),
    priority    integer,
    expires     timestamp,
    props       blob,
    kind        integer,
    content     blob,
    contentsize integer,
    totalchunks integer,
    mluser      varchar(128),
    status      varchar(32),
    statustime  timestamp,
    uploaded    integer
);

-- Status changes staged for a user (welredex.qa.db.repository.statusStaging).
create table if not exists ml_qa_status_staging (
    msgid       varchar(128) not null primary key,
    mluser      varchar(128),
    status      varchar(32),
    statustime  timestamp,
    uploaded    integer
);

-- Users to be notified (welredex.qa.db.repository.notifyUser).
create table if not exists ml_qa_notifications (
    name        varchar(128) not null primary key,
    user_id     integer
);

-- Users that listen for notifications (welredex.qa.db.repository.userAddress).
create table if not exists ml_listening (
    ml_user     varchar(128) not null primary key
);

-- ---------------------------------------------------------------------------------------------
-- Connector message info (welredex.qa.db.repository.messageInfo; see
-- welredex.message.MessageInfoBean). statuscode is the last known status, 0 for none.
create table if not exists ml_qa_message_info (
    id                varchar(128) not null primary key,
    parentid          varchar(128),
    nativeid          varchar(255),
    inreplytoid       varchar(255),
    size              bigint,
    messagetype       integer,
    expiretime        timestamp,
    toaddress         varchar(255),
    replytoaddress    varchar(255),
    fromaddress       varchar(255),
    originaltoaddress varchar(255),
    statuscode        integer
);
create index if not exists ml_qa_message_info_native on ml_qa_message_info (nativeid);
