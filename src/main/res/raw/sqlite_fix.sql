delete from BillItems where ParentGUID not in (select GUID from Bills)
GO
delete from PosItems where ParentGUID not in (select GUID from Pos)
GO
delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)
GO
delete from BillExtra where ParentGUID not in (select GUID from Bills)
GO
delete from UserPower where ParentGUID not in (select GUID from Users)
GO
update Accounts set GUID = upper(GUID)
GO
update Materials set GUID = upper(GUID)
GO
update Groups set GUID = upper(GUID)
GO
update Customers set GUID = upper(GUID)
GO
update Stores set GUID = upper(GUID)
GO
update Cost set GUID = upper(GUID)
GO
update Users set GUID = upper(GUID)
GO
update Bills set GUID = upper(GUID)
GO
update Pos set GUID = upper(GUID)
GO
update EntryBonds set GUID = upper(GUID)
GO
update Bonds set GUID = upper(GUID)
GO
update PosBonds set GUID = upper(GUID)
GO
