update Bills set CurrencyVal = 1 where CurrencyVal is null or CurrencyVal = 0
GO
update Pos set CurrencyVal = 1 where CurrencyVal is null or CurrencyVal = 0
GO
