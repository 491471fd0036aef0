update Pos set WebGUID = '00000000-0000-0000-0000-000000000000' where WebGUID is null
GO
update Pos set NumberDay = 0 where NumberDay is null
GO
