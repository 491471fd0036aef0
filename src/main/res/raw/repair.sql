update Bills set IsRecycleBin = 0 where IsRecycleBin is null
GO
update Pos set IsRecycleBin = 0 where IsRecycleBin is null
GO
update PosBonds set IsRecycleBin = 0 where IsRecycleBin is null
GO
update Bonds set IsRecycleBin = 0 where IsRecycleBin is null
GO
update EntryBonds set IsRecycleBin = 0 where IsRecycleBin is null
GO
update Visits set IsRecycleBin = 0 where IsRecycleBin is null
GO
update Bills set IsPosted = 0 where IsPosted is null
GO
update EntryBonds set IsPosted = 0 where IsPosted is null
GO
update Accounts set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID is null
GO
update Accounts set FinalGUID = '00000000-0000-0000-0000-000000000000' where FinalGUID is null
GO
update Materials set GroupGUID = '00000000-0000-0000-0000-000000000000' where GroupGUID is null
GO
update Materials set PartGUID = '00000000-0000-0000-0000-000000000000' where PartGUID is null
GO
update Groups set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID is null
GO
update Stores set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID is null
GO
update Cost set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID is null
GO
update Customers set AccountGUID = '00000000-0000-0000-0000-000000000000' where AccountGUID is null
GO
update Accounts set IsView = 1 where IsView is null
GO
update Materials set IsView = 1 where IsView is null
GO
update Groups set IsView = 1 where IsView is null
GO
update Customers set IsView = 1 where IsView is null
GO
update Stores set IsView = 1 where IsView is null
GO
update Cost set IsView = 1 where IsView is null
GO
update Currency set IsView = 1 where IsView is null
GO
update Users set IsView = 1 where IsView is null
GO
update BillItems set Qty = 0 where Qty is null
GO
update BillItems set BonusQty = 0 where BonusQty is null
GO
update BillItems set Price = 0 where Price is null
GO
update BillItems set Disc = 0 where Disc is null
GO
update BillItems set Extra = 0 where Extra is null
GO
update PosItems set Qty = 0 where Qty is null
GO
update PosItems set BonusQty = 0 where BonusQty is null
GO
update PosItems set Price = 0 where Price is null
GO
update PosItems set Disc = 0 where Disc is null
GO
update PosItems set Extra = 0 where Extra is null
GO
update Bills set CurrencyVal = 1 where CurrencyVal is null or CurrencyVal = 0
GO
update Pos set CurrencyVal = 1 where CurrencyVal is null or CurrencyVal = 0
GO
