-- The permission tables that the helpers read.
create table if not exists t_perm_custpermserv (
    fid bigint primary key,
    fappid varchar(36) default ' ',
    fscenarioid bigint default 0,
    fservfactory varchar(100),
    fservname varchar(100),
    fmethodname varchar(100),
    fisskip char(1) default '0',
    fisand char(1) default '0',
    fservappnum varchar(100)
);

create table if not exists t_perm_bizobjapp (
    fbizappid varchar(36),
    fbizobjid varchar(100),
    primary key (fbizappid, fbizobjid)
);

create table if not exists t_perm_alluserappent (
    fappid varchar(36),
    fentitynum varchar(100),
    primary key (fappid, fentitynum)
);

create table if not exists t_perm_functionperm (
    fid varchar(36) primary key,
    fdentitytypeid varchar(36),
    fpermitemid varchar(36)
);
