update Materials set QtyPos = 0 where QtyPos is null
GO
update Accounts set Debit = 0 where Debit is null
GO
update Accounts set Credit = 0 where Credit is null
GO
