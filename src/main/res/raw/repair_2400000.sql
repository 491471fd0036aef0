update PosBondsPatterns set MergePatternsGUID = '00000000-0000-0000-0000-000000000000' where MergePatternsGUID is null
GO
update PosBonds set ExportGUID = '00000000-0000-0000-0000-000000000000' where ExportGUID is null
GO
update Bonds set IsRecycleBin = 0 where IsRecycleBin is null
GO
