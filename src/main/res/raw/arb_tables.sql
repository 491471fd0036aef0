create table db (
Number int NULL DEFAULT 0,
GUID varchar(36) NULL,
Text varchar(250) NULL DEFAULT '',
Server varchar(250) NULL DEFAULT '',
[Database] varchar(250) NULL DEFAULT '',
Username varchar(250) NULL DEFAULT '',
Password varchar(250) NULL DEFAULT '',
Date datetime NULL,
Type int NULL DEFAULT 0,
Port int NULL DEFAULT 0,
IsView bit NULL DEFAULT 1
)
GO
create table options (
key varchar(250) NULL,
Name varchar(1000) NULL DEFAULT ''
)
GO
create table fav (
Number int NULL DEFAULT 0,
GUID varchar(36) NULL,
Name varchar(250) NULL DEFAULT '',
File int NULL DEFAULT 0,
Type varchar(250) NULL DEFAULT '',
Part int NULL DEFAULT 0,
Pos int NULL DEFAULT 0,
Url varchar(1000) NULL DEFAULT '',
ButGUID varchar(36) NULL,
UserGUID varchar(36) NULL
)
GO
insert into db (Number, GUID, Text, Server, [Database], Username, Password, Date, Type, Port, IsView) values (1, 'D0000000-0000-4000-8000-000000000001', 'Database1', '', '', '', '', '2000-01-01 00:00:00', 0, 0, 1)
GO
